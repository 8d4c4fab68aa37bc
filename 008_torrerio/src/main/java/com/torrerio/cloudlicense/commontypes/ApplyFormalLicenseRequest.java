/*
 * Formal-license application: the inherited machine, software and days fields plus a licenseId.
 */
package com.torrerio.cloudlicense.commontypes;

public class ApplyFormalLicenseRequest extends ApplyLicenseRequest {
	
	/**
	 * 表示不同的专业版
	 */
	public LicenseId licenseId;

}
