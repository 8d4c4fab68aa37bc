/*
 * Checks that LicenseChecker, with no licence available, refuses validation and grants no module,
 * edition, formal platform licence or portal users.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

public class LicenseCheckerTest {

    @After
    public void tearDown() {
        // LicenseChecker keeps its state in static members, so resetting after each test keeps one
        // test's outcome from leaking into the next.
        LicenseChecker.reset();
    }

    @Test
    public void validateRefusesWithoutLicence() {
        try {
            LicenseChecker.validate();
            fail("the engine licence stand-in finds no licence");
        } catch (InvalidLicenseException e) {
            assertFalse(LicenseChecker.isLicenseValid());
        }
    }

    @Test
    public void noModuleIsAllowedWithoutLicence() {
        assertFalse(LicenseChecker.isAllowed(LicenseType.BASIC));
        assertFalse(LicenseChecker.isHasLicense(LicenseType.ENTERPRISE_16CORES));
        assertFalse(LicenseChecker.hasFormalPlatformLicenseOrNot());
        assertEquals(0, LicenseChecker.getIPortalLicUserCount());
    }
}
