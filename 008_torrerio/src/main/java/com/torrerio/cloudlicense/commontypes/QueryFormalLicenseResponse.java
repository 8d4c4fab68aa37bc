/*
 * Formal query result: the formal flag, a license count and the license entries.
 */
package com.torrerio.cloudlicense.commontypes;

public class QueryFormalLicenseResponse extends QueryLicensesResponse {

	/**
	 * 是否是正式版
	 */
	public boolean formal;
	
	public int licenseCount;
	
	public LicenseInfo[] licenses;
	
}
