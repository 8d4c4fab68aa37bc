package com.torrerio.cloudlicense.commontypes;

/**
 * Both apply responses share this shape.
 */
public abstract class ApplyLicenseResponse {

	/**
	 * license base64 字符串
	 */
	public String license;

	/**
	 * 用于归还等操作的 id
	 */
	public ReturnId returnId;

}
