/*
 * Checks that, without a dongle, the dongle licence service answers code 7 to both connect and
 * verify, maps 7 to its message, and reports no feature info and an empty user.
 */
package com.torrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LicenseHaspServiceImplTest {

    @Test
    public void withoutDongleEveryRequestIsRefused() {
        LicenseHaspServiceImpl service = new LicenseHaspServiceImpl();
        // 7: no key container found; verify reconnects once and gets the same answer
        assertEquals(7, service.connect(ProductType.ISERVER_ENTERPRISE));
        assertEquals(7, service.verify());
        assertEquals("hasp_container_not_found", service.getErrorMessage(7));
        assertNull(service.getFeatureInfo());
        assertEquals("", service.getUser());
        service.dispose();
    }
}
