/*
 * Common contract of the license managers: query a setting's entries without applying it, activate
 * a setting, report the current license, log off and release resources.
 */
package com.torrerio.services.licenses;

import com.torrerio.server.host.webapp.CurrentLicenseResult;
import com.torrerio.services.components.commontypes.LicenseEntryInfo;
import com.torrerio.services.components.commontypes.LicenseSetting;

import java.util.List;

public interface LicenseManager {
	List<LicenseEntryInfo> queryAllLicenseInfos(LicenseSetting tempSetting) throws Exception;

	void activeLicense(LicenseSetting licenseSetting) throws Exception;

	CurrentLicenseResult getCurrentLicense();

	void logOff();

	void destroy();
}
