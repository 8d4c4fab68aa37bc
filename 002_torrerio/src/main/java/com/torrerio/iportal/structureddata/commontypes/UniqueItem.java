package com.torrerio.iportal.structureddata.commontypes;

/**
 *<p>描述：唯一值统计算结果</p>
 *<p>功能：定义数据是否唯一属性</p>
 */
public class UniqueItem {

	/**
	 * 唯一值的字段值
	 */
	public Object value;

	/**
	 * 字段唯一值数量
	 */
	public int count;
}
