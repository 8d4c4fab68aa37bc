/*
 * Checks that EduLicenseService.apply reports CONNECT_EDU_FAILED with no data when its URL points
 * at a closed loopback port, and NO_URL when no URL is set. The first test is skipped where
 * SystemInfo returns no machine information.
 */
package com.torrerio.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.edu.util.SystemInfo;

import java.net.ServerSocket;

import org.junit.Assume;
import org.junit.Test;

public class EduLicenseServiceTest {

    @Test
    public void applyIsRefusedWhenNoLicenseServerAnswers() throws Exception {
        Assume.assumeNotNull(SystemInfo.getSystemInfo());
        int port;
        // The port is taken briefly and then released, so nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        EduLicenseParam param = new EduLicenseParam();
        param.setUrl("http://127.0.0.1:" + port);

        EduLicenseResult result = new EduLicenseService().apply(param);

        assertEquals(EduResultCode.CONNECT_EDU_FAILED, result.getMessage());
        assertNull(result.getData());
    }

    @Test
    public void applyWithoutUrlSaysSo() {
        EduLicenseParam param = new EduLicenseParam();
        param.setUrl(null);

        assertEquals(EduResultCode.NO_URL, new EduLicenseService().apply(param).getMessage());
    }
}
