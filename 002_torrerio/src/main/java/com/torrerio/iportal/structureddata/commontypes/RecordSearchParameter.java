package com.torrerio.iportal.structureddata.commontypes;

import java.util.List;

/**
 * <p>描述：检索表属性时需要传入的参数</p>
 * <p>功能：定义检索表属性时需要传入参数属性</p>
 */
public class RecordSearchParameter {

	//数据表名
	public String dataTableName;
	//当前页数
	public int currentPage = 1;
	//每页显示的数据条数
	public int pageSize = 1000;
	//数据表的所有字段
	public List<String> tableFieldNames;

}
