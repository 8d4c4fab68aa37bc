/*
 * Carries the inputs of an address-matching request: the address chain, result window bounds, a
 * result cap, alias filters, linked field names and an optional target coordinate system. The copy
 * constructor gives the copy its own arrays and PrjCoordSys, and equals and hashCode cover the
 * same seven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *  @Description：地址匹配参数
 */
public class GeoCodingParam implements Serializable {

	private static final long serialVersionUID = -7084300777796653721L;
	/**
	 * 地址链，多个子地址之间以“，”号分割，并按照匹配的优先级排序，如果有多个地址，那么该项属性包括要匹配的所有地址；
	 */
	public String address;
	/**
	 * 指定返回结果集的起始位置，取值与 {@link GeoCodingParam#maxReturn}值有关，起始值必须小于结果总数
	 */
	public int fromIndex;
	/**
	 * 指定返回结果集的终止位置，取值与 {@link GeoCodingParam#maxReturn}对应，终止值必须小于结果总数
	 */
	public int toIndex;
	/**
	 * 最大返回的结果数，这里限制的是最大返回的结果数，实际返回的结果数可能小于该属性值。
	 */
	public int maxReturn = -1;
	/**
	 *  地址别名
	 */
	public String[] filters;
	/**
	 * 匹配结果中的地址数据集中的字段名；
	 */
	public String[] linkFields;
	/**
	 * 匹配到的地址目标坐标系统，如果不设置，则匹配到的地址的坐标为数据自带的投影；
	 */
	public PrjCoordSys targetPrj;
	
	/**
	 * Leaves maxReturn at its initializer of -1 and every other field at its Java default.
	 */
	public GeoCodingParam(){
		
	}
	
	public GeoCodingParam(GeoCodingParam param){
		if(param == null){
			throw new IllegalArgumentException("Param cannot be null !");
		}
		
		this.address   = param.address;
		this.fromIndex = param.fromIndex;
		this.toIndex   = param.toIndex;
		this.maxReturn = param.maxReturn;
		// Builds a new PrjCoordSys from the source's value when the source's targetPrj is set,
		// and leaves it null otherwise.
		this.targetPrj = param.targetPrj == null ? null : new PrjCoordSys(param.targetPrj);
		// clone makes a new array holding the same String references, so writing a slot in one
		// array does not change the other. A null array stays null.
		if (param.filters != null) {
			this.filters = param.filters.clone();
    	}
		if (param.linkFields != null) {
			this.linkFields = param.linkFields.clone();
    	}
	}

	@Override
	public int hashCode() {
		return (new HashCodeBuilder()).append(address).append(fromIndex)
				.append(toIndex).append(maxReturn).append(targetPrj)
				.append(filters).append(linkFields).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		// This uses instanceof rather than a class check, so a subclass instance can compare equal
		// to a GeoCodingParam when all seven fields match.
		if (!(obj instanceof GeoCodingParam))
			return false;

		GeoCodingParam o = (GeoCodingParam) obj;
		return (new EqualsBuilder()).append(fromIndex, o.fromIndex)
				.append(toIndex, o.toIndex).append(maxReturn, o.maxReturn)
				.append(address, o.address).append(targetPrj, o.targetPrj)
				.append(filters, o.filters).append(linkFields, o.linkFields)
				.isEquals();
	}
}
