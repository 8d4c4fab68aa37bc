package com.torrerio.iportal.structureddata.commontypes;

/**
 * <p>描述：链接表获取数据时参数类型</p>
 * <p>功能：定义链接表获取数据参数属性</p>
 */
public class LinkedTableDataParameter {

	//需要获取的表名
	public String tableName;

    //坐标系类型，和geometry中状态一致
	public Integer epsgCode;
}
