/*
 * Plain description of the requesting machine, sent inside each apply request.
 */
package com.torrerio.cloudlicense.commontypes;

public class MachineInfo {

	public String name;
	
	public String ipAddr;
	
	public String macAddr;
	
	public String osArch;
	
	public String osName;

	public String des;
	
}
