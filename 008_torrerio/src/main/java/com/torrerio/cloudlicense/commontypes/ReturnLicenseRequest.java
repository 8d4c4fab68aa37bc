/*
 * Return request pairing the return id from an apply response with a license id.
 */
package com.torrerio.cloudlicense.commontypes;

public class ReturnLicenseRequest {

	public ReturnId returnId;
	
	public LicenseId licenseId;
	
}
