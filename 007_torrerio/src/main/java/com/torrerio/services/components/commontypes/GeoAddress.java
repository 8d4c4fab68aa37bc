/*
 * Holds one address-matching result: the matched address, alias filters, other matched addresses,
 * a location point, a score and linked field values. Its public fields are set directly, and
 * equals and hashCode read the same six fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *  @Description：地址匹配的结果信息
 */
public class GeoAddress implements Serializable{

	private static final long serialVersionUID = 3164750645277286738L;
	/**
	 * 地址别名
	 */
	public String[] filters;
	/**
	 * 成功匹配的地址值
	 */
	public String address;
	/**
	 * 匹配到的其它地址值集合
	 */
	public String[] addresses;
	/**
	 * 地址几何点目标坐标系统中的坐标，具体坐标系要求由目标坐标系参数
	 * {@link GeoCodingParam#targetPrj} 给定；
	 */
	public Point2D location;
	/**
	 * 地址匹配的分值
	 */
	public double score;
	/**
	 * 关联字段集合，结构为键值对
	 */
	public Map<String, Object> fields;	

	/**
	 * 获取HashCode
	 */
	@Override
	public int hashCode() {
		// Arrays are hashed by their elements, so results whose filter or address arrays hold
		// equal strings hash alike even when the arrays are distinct objects.
		return (new HashCodeBuilder()).append(this.filters).append(this.address).append(this.addresses)
		.append(this.location).append(this.score).append(this.fields).toHashCode();
	}

	/**
	 * 是否相等
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This is an exact class match, so an instance of a subclass never equals a plain
		// GeoAddress.
		if (getClass() != obj.getClass())
			return false;
		GeoAddress other = (GeoAddress) obj;
		return (new EqualsBuilder())
		.append(this.filters, other.filters)
		.append(this.address, other.address)
		.append(this.addresses,other.addresses)
		.append(this.location, other.location)
		.append(this.score, other.score)
		.append(this.fields, other.fields)
		.isEquals();
	}
}
