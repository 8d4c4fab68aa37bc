/*
 * Carries the inputs of a reverse address-matching request: a query point x and y, result window
 * bounds, a result cap, a search radius, filters, linked field names and an optional target
 * coordinate system. The copy constructor duplicates the arrays and the PrjCoordSys, and equals
 * and hashCode cover the same nine fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *  @Description：反向地址匹配参数
 */
public class GeoDecodingParam implements Serializable{

	private static final long serialVersionUID = 7733004391527201781L;
	
	/**
	 * 查询位置的X值，单位：度；
	 */
	public double x;
	/**
	 * 查询位置的Y值，单位：度。
	 */
	public double y;
	/**
	 * 指定返回结果集的起始位置，取值与 {@link GeoDecodingParam#maxReturn} 值有关，起始值必须小于结果总数；
	 */
	public int fromIndex ;
	/**
	 * 指定返回结果集的终止位置，取值与 {@link GeoDecodingParam#maxReturn} 值有关 ，终止值必须小于结果总数；
	 */
	public int toIndex;
	/**
	 * 最大返回的结果数；
	 */
	public int maxReturn = -1 ;
	/**
	 * 最大的查询半径，单位：米；
	 */
	public double geoDecodingRadius = -1 ;
	/**
	 * 地址值包含的字段列表
	 */
	public String[] filters;
	/**
	 * 关联字段信息
	 */
	public String[] linkFields;
	/**
	 * 匹配到的地址目标坐标系统，如果不设置，则匹配到的地址的坐标为数据自带的投影；
	 */
	public PrjCoordSys targetPrj;
	
	/**
	 * maxReturn and geoDecodingRadius keep their initial value of -1, and the remaining fields
	 * take Java defaults.
	 */
	public GeoDecodingParam(){
		
	}

	public GeoDecodingParam(GeoDecodingParam param) {
		if (param == null) {
			throw new IllegalArgumentException("Param cannot be null !");
		}
		this.x = param.x;
		this.y = param.y;
		this.fromIndex = param.fromIndex;
		this.toIndex = param.toIndex;
		this.maxReturn = param.maxReturn;
		this.geoDecodingRadius = param.geoDecodingRadius;
		// Constructs a new PrjCoordSys only when the source has a targetPrj.
		this.targetPrj = param.targetPrj == null ? null : new PrjCoordSys(param.targetPrj);
		// clone gives the copy its own arrays, so writing a slot in one does not change the other;
		// the String elements themselves are shared.
		if (param.filters != null) {
			this.filters = param.filters.clone();
    	}
		if (param.linkFields != null) {
			this.linkFields = param.linkFields.clone();
    	}
	}

	@Override
	public int hashCode() {
		// The order here differs from equals; a consistent hash only needs both methods to use the
		// same nine fields.
		return (new HashCodeBuilder()).append(x).append(fromIndex)
				.append(toIndex).append(y).append(targetPrj).append(filters)
				.append(maxReturn).append(geoDecodingRadius)
				.append(linkFields).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof GeoDecodingParam))
			return false;

		GeoDecodingParam o = (GeoDecodingParam) obj;
		// x, y and geoDecodingRadius are doubles, which EqualsBuilder compares by bit pattern, so
		// NaN equals NaN while 0.0 differs from -0.0.
		return (new EqualsBuilder()).append(fromIndex, o.fromIndex)
				.append(toIndex, o.toIndex).append(x, o.x)
				.append(y, o.y).append(maxReturn, o.maxReturn)
				.append(targetPrj, o.targetPrj).append(filters, o.filters)
				.append(geoDecodingRadius, o.geoDecodingRadius)
				.append(linkFields, o.linkFields).isEquals();
	}
}
