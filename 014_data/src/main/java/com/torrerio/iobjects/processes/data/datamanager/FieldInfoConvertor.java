/*
 * Converts one FieldInfo to and from a flat JSON object string with six keys: name, fieldType,
 * caption, defaultValue, maxLength and required. The constructor registers the same six keys as
 * properties with localized titles for the inherited bean-to-JSON machinery. internalValueOf and
 * internalValueTo are the two directions, and FieldInfosConvertor uses them once for each element
 * of a list.
 */
package com.torrerio.iobjects.processes.data.datamanager;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.SmEnumUtils;
import com.torrerio.sps.core.Properties;
import com.torrerio.sps.core.utils.beans.BeanToJsonStringConvertor;

import java.util.HashMap;
import java.util.Map;

public class FieldInfoConvertor extends BeanToJsonStringConvertor<FieldInfo> {

	private static final String nameKey = "name";
	private static final String fieldTypeKey = "fieldType";
	private static final String captionKey = "caption";
	private static final String defaultValueKey = "defaultValue";
	private static final String maxLengthKey = "maxLength";
	private static final String requiredKey = "required";

	/**
	 * The titles come from the "processes_data_resources" bundle. If getMethod throws, the
	 * exception is only logged, so maxLength, caption and the later properties are never
	 * registered.
	 */
	public FieldInfoConvertor() {
		try {
			addProperty(nameKey, this.getResourceString("Title_FieldName"), "", String.class);
			// The JSON key "fieldType" does not match the accessor names, so the setType and
			// getType methods are passed in explicitly.
			addProperty(fieldTypeKey, this.getResourceString("Title_FieldType"), "", FieldType.class,
					FieldInfo.class.getMethod("setType", FieldType.class), FieldInfo.class.getMethod("getType"));

			addProperty(captionKey, this.getResourceString("Title_Caption"), "", String.class);
			addProperty(maxLengthKey, this.getResourceString("Title_MaxLength"), "", int.class);
			addProperty(defaultValueKey, this.getResourceString("Title_DefaultValue"), "", String.class);
			addProperty(requiredKey, this.getResourceString("Title_Required"), "", boolean.class);
		} catch (NoSuchMethodException e) {
			LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
		}
	}

	private String getResourceString(String key) {
		return Properties.getString("processes_data_resources", key);
	}

	@Override
	protected FieldInfo internalValueOf(String jsonString) {
		FieldInfo fieldInfo = new FieldInfo();
		if(StringUtils.isNullOrEmpty(jsonString)){
			return fieldInfo;
		}

		JSONObject object = JSONObject.parseObject(jsonString);
		String name = object.getString(nameKey);
		// A system field name is rejected with UnsupportedOperationException before any field is
		// set, so the whole parse fails.
		if(fieldInfo.isSystemFieldName(name)){
			throw new UnsupportedOperationException(name + " is system field name.");
		}
		fieldInfo.setName(name);
		fieldInfo.setType((FieldType) SmEnumUtils.findEnum(FieldType.class, object.getString(fieldTypeKey)));
		fieldInfo.setCaption(object.getString(captionKey));
		fieldInfo.setDefaultValue(object.getString(defaultValueKey));
		// fastjson's getIntValue and getBooleanValue return 0 and false for missing keys, so
		// {"name":"A"} gives maxLength 0 and required false.
		fieldInfo.setMaxLength(object.getIntValue(maxLengthKey));
		fieldInfo.setRequired(object.getBooleanValue(requiredKey));
		return fieldInfo;
	}

	@Override
	protected String internalValueTo(FieldInfo value) {
		if (value == null) {
			return "";
		}
		Map<String, Object> dictInfo = new HashMap<String, Object>();
		dictInfo.put(nameKey, value.getName());
		// The type is written as its enum constant name, so a FieldInfo whose type is null throws
		// here.
		dictInfo.put(fieldTypeKey, value.getType().name());
		dictInfo.put(captionKey, value.getCaption());
		dictInfo.put(defaultValueKey, value.getDefaultValue());
		dictInfo.put(maxLengthKey, value.getMaxLength());
		dictInfo.put(requiredKey, value.isRequired());

		return JSONObject.toJSONString(dictInfo);
	}

	@Override
	public Class<FieldInfo> getSourceType() {
		return FieldInfo.class;
	}
}
