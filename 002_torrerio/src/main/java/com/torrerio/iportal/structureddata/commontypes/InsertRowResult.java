/*
 * Insert outcome: an id plus lists of line numbers, grouped by field count error, field type error
 * or empty line.
 */
package com.torrerio.iportal.structureddata.commontypes;

import java.util.List;

/**
 *<p>描述：向表中插入一条数据后的返回结果</p>
 *<p>功能：定义插入表数据后返回结果属性</p>
 */
public class InsertRowResult {

	public String id;

	public List<Integer> fieldCountErrorLines;
	
	public List<Integer> fieldTypeErrorLines;
	
	public List<Integer> emptyLines;

}
