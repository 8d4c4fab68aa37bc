package com.torrerio.services.components.commontypes;

/**
 * 查询操作选项。
 *
 */
public enum QueryOption
{
	/**
	 * 只查询属性。
	 */
	ATTRIBUTE,
	
	/**
	 * 只查询空间信息。
	 */
	GEOMETRY,
	
	/**
	 * 查询属性和空间信息。
	 */
	ATTRIBUTEANDGEOMETRY,
	
	/**
	 * 只查询字段
	 */
	FIELD
}
