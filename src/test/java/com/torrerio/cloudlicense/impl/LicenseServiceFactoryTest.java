/*
 * Tests LicenseServiceFactory when no licence server answers and when the server reports that the
 * session is gone. Before each test the private static LICENSE_SUPERMAPOL_URL in UrlUtil is
 * replaced by reflection, and after each test it is put back. That setting is shared static state,
 * so anything else reading it during these tests sees the test URL.
 */
package com.torrerio.cloudlicense.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.cloudlicense.validation.UrlUtil;
import com.torrerio.license.commontypes.ProductType;
import com.torrerio.online.sso.AuthenticationException;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.cloudlicense.api.LicenseService;
import com.torrerio.cloudlicense.commontypes.QueryTrialLicenseRequest;
import com.torrerio.cloudlicense.commontypes.QueryTrialLicenseResponse;
import com.torrerio.cloudlicense.commontypes.ServiceResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class LicenseServiceFactoryTest {

    private Field licenseUrlField;
    private Object defaultLicenseUrl;

    /**
     * Points the license url setting at a loopback port where nothing listens. The environment
     * variable LICENSE_SUPERMAPOL_URL would take precedence, so the test needs it unset.
     */
    @Before
    public void pointLicenseUrlAtClosedPort() throws Exception {
        Assume.assumeTrue(System.getenv("LICENSE_SUPERMAPOL_URL") == null);
        int port;
        // Binding port 0 and closing the socket at once leaves a port that was free a moment ago,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        licenseUrlField = UrlUtil.class.getDeclaredField("LICENSE_SUPERMAPOL_URL");
        licenseUrlField.setAccessible(true);
        // Saved so that the @After method can restore it.
        defaultLicenseUrl = licenseUrlField.get(null);
        licenseUrlField.set(null, "http://127.0.0.1:" + port);
    }

    @After
    public void restoreLicenseUrl() throws Exception {
        // The field is still null when setup stopped at the assumption, since @After runs even
        // then.
        if (licenseUrlField != null) {
            licenseUrlField.set(null, defaultLicenseUrl);
        }
    }

    @Test
    public void loginIsRefusedWhenNoLicenseServerAnswers() {
        try {
            LicenseServiceFactory.create("user", "password", ProductType.ISERVER);
            fail("a license service was created without a license server");
        } catch (AuthenticationException e) {
            // The refusal carries the failed connection as its cause.
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void serviceLogsInAgainWhenTheServerReportsTheSessionGone() throws Exception {
        AtomicInteger logins = new AtomicInteger();
        AtomicInteger queries = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Login answers 200 with no body (length -1) and counts each call.
        server.createContext("/login", exchange -> {
            logins.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/licenses/trial/query", exchange -> {
            // The first answer says "not logged in", the second one answers the query.
            String json = queries.incrementAndGet() == 1 ? "{\"code\":2}"
                    : "{\"code\":0,\"data\":{\"trial\":true,\"staff\":false}}";
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Moves the URL from the closed port to this server before the service is created.
        licenseUrlField.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
        // try-with-resources closes the service; the finally block stops the server even when an
        // assertion fails.
        try (LicenseService service = LicenseServiceFactory.create("user", "password", ProductType.ISERVER)) {
            ServiceResponse<QueryTrialLicenseResponse> response = service.query(new QueryTrialLicenseRequest().productType(ProductType.ISERVER));
            assertEquals(ServiceResponse.Code.SUCCESS, response.code);
            assertTrue(response.data.trial);
            // Two logins, one at creation and one after the code 2 reply, show that the service
            // logged in again and retried the query, which then returned the trial data.
            assertEquals(2, logins.get());
        } finally {
            server.stop(0);
        }
    }
}
