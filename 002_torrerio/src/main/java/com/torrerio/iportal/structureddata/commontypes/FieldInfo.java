/*
 * Pairs a field name with its FieldType; the constructor sets both, but they stay public and
 * mutable.
 */
package com.torrerio.iportal.structureddata.commontypes;

import com.torrerio.iportal.web.commontypes.FieldType;

/**
 *<p>描述：字段类型</p>
 *<p>功能：定义字段类型属性</p>
 */
public class FieldInfo {

	public String name;

	public FieldType type;

	public FieldInfo(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}
}
