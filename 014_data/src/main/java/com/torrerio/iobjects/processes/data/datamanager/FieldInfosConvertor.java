/*
 * Converts a FieldInfos list to and from a JSON array whose elements are themselves JSON strings,
 * each produced or read by one FieldInfoConvertor. For example, two fields become
 * ["{...}","{...}"], with each inner object escaped as a string rather than nested.
 */
package com.torrerio.iobjects.processes.data.datamanager;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.List;

public class FieldInfosConvertor extends TargetStringConvertor<FieldInfos> {

	private FieldInfoConvertor fieldInfoConvertor;

    public FieldInfosConvertor(){
	    fieldInfoConvertor = new FieldInfoConvertor();
    }

	@Override
	protected String internalValueTo(FieldInfos value) {
		if (value == null) {
			return "";
		}
		String[] values = new String[value.getCount()];
		for(int i=0;i<value.getCount();i++){
			values[i] = this.fieldInfoConvertor.valueTo(value.get(i));
		}

		return JSONObject.toJSONString(values);
	}

	@Override
	protected FieldInfos internalValueOf(String jsonString) {
		FieldInfos fieldInfos = new FieldInfos();
		if(StringUtils.isNullOrEmpty(jsonString)){
			return fieldInfos;
		}

		// If any element names a system field, FieldInfoConvertor throws and no FieldInfos is
		// returned.
		List<String> valuelist = JSONObject.parseArray(jsonString,String.class);
		valuelist.forEach((string)-> {fieldInfos.add(this.fieldInfoConvertor.valueOf(string));});

		return fieldInfos;
	}

	@Override
	public Class<FieldInfos> getSourceType() {
		return FieldInfos.class;
	}
}
