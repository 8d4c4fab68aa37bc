/*
 * Write-only holder for an education licence request: its fields are set through setters, and this
 * class declares no getters.
 */
package com.torrerio.edu;

/**
 * 高校版许可申请信息
 */
public class EduLicenseInfo {

	/**
	 * 产品 id
	 */
	private String productId;

	/**
	 * 产品版本
	 */
	private String version;

	/**
	 * 本机 MAC 地址
	 */
	private String mac;

	/**
	 * 本机主机名
	 */
	private String hostName;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
