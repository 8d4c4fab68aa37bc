package com.torrerio.iportal.structureddata.commontypes;

import java.util.List;

/**
 *<p>描述：对返回的内容分页</p>
 *<p>功能：封装分页属性方法</p>
 */
public class Page<T> {

	//一页显示几条记录
	public int pageSize = 0;
	//当前的页数
	public int currentPage = 1;
	//总的记录数
	public int total = 0;
	//分页显示的内容
	public List<T> content;
	//字段名
	public List<String> fieldNames;

}
