/*
 * A plain mutable record of one license; id and coreCount start at -1.
 */
package com.torrerio.services.providers;

import java.util.Date;

class LicenseInfo {
	public int id = -1;
	public LicenseType licType;
	public int coreCount = -1;
	public Date expireDate;
	public String licSimpleName;
	public boolean isPlatformLic;
}
