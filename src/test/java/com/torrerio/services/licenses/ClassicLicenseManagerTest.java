/*
 * Checks a ClassicLicenseManager that has no licence: every module entry it reports is unlicensed,
 * and updateLicensemodules refuses a module list by throwing LicenseException.
 */
package com.torrerio.services.licenses;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.torrerio.server.host.webapp.CurrentLicenseResult;
import com.torrerio.server.host.webapp.LicenseException;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.util.ModuleLicenseEntryInfo;

public class ClassicLicenseManagerTest {

	@Test
	public void withoutALicenceNothingIsGrantedAndModulesAreRefused() {
		ClassicLicenseManager manager = new ClassicLicenseManager();
		CurrentLicenseResult current = manager.getCurrentLicense();
		for (Object entry : current.licenseEntryList) {
			assertFalse(((ModuleLicenseEntryInfo) entry).licenseStatus);
		}

		ClassicLicenseSetting setting = new ClassicLicenseSetting();
		// Any module list would do here; without a platform licence the update throws rather than
		// storing it.
		setting.enabledmodules = new String[] { "NOT_A_LICENSE_TYPE" };
		try {
			manager.updateLicensemodules(setting);
			fail("a module list without a platform licence must be refused");
		} catch (LicenseException expected) {
			// refused
		}
	}
}
