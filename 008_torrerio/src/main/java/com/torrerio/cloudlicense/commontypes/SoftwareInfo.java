/*
 * Describes the requesting software: product type, version, detailed version, architecture and
 * description.
 */
package com.torrerio.cloudlicense.commontypes;

import com.torrerio.license.commontypes.ProductType;

public class SoftwareInfo {

	public ProductType productType; 
	
	/**
	 * 软件版本
	 */
	public Version version;
	
	public String versionDetail;
	
	public String arch;
	
	public String des;

}
