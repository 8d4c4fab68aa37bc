package com.torrerio.iportal.structureddata.commontypes;

import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.web.commontypes.FieldType;

import java.util.List;

/**
 *<p>描述：导入数据时需要传入的参数</p>
 *<p>功能：定义导入数据所需参数属性</p>
 */
public class DataImportParameter extends ResolveParameter {

	//需要导入的字段名
	public List<String> fieldNames;
	//需要导入的字段类型
	public List<FieldType> fieldTypes;
	//epsgCode
	public Integer epsgCode;

}
