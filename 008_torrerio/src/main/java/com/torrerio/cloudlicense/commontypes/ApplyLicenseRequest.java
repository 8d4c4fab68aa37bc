/*
 * Shared apply payload: machine and software start non-null, and days defaults to zero.
 */
package com.torrerio.cloudlicense.commontypes;

public abstract class ApplyLicenseRequest {

	public MachineInfo machine = new MachineInfo();
	
	public SoftwareInfo software = new SoftwareInfo();
	
	public int days;
	
}
