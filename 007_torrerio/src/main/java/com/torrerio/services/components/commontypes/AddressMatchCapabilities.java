/*
 * Reports the geocoding, reverse geocoding and field link capabilities of an address matching
 * service.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 获取服务能力结果类
 * 返回地址匹配服务的能力
 */
public class AddressMatchCapabilities implements Serializable{
	private static final long serialVersionUID = -1764563714372645845L;
	/**
	 * 地址匹配服务能力结果类
	 */
	public AddressMatchCapabilities(){
		// All three entries are created up front, so a new instance never holds null capabilities.
		geocoding = new CapabilityInfo();
		geodecoding = new CapabilityInfo();
		linkfields = new CapabilityInfo();
	}
	/**
	 * 地址匹配能力
	 */
	public CapabilityInfo geocoding;
	/**
	 * 反向地址匹配能力
	 */
	public CapabilityInfo geodecoding;
	/**
	 * 字段反链
	 */
	public CapabilityInfo linkfields;

}
