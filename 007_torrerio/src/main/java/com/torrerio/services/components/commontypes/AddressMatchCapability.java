/*
 * Names the capabilities an address matching service can offer, including batch geocoding and
 * suggestions.
 */
package com.torrerio.services.components.commontypes;

public enum AddressMatchCapability {
	/**
	 * 地址匹配服务能力名称
	 */
	geocoding,
	/**
	 * 反地址匹配服务能力名称
	 */
	geodecoding,
	/**
	 * 字段反链
	 */
	linkfields,
	/**
	 * 批量地址匹配服务能力名称
	 */
	batchGeocoding,
	/**
	 * 地址提示服务能力名称
	 */
	addressSuggest;

}
