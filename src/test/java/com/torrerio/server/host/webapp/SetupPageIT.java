package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The first-run screens on a fresh copy of the shipped webapp, without a licence and without the GIS
 * engine: the setup check page (/setup) and the setup page (/_setup) show the licence error and the
 * engine check's error. Run by failsafe against the packaged jar, as a deployment reads the engine's
 * classes from a jar.
 */
public class SetupPageIT {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void setupPagesShowLicenceAndEngineErrors() throws Exception {
        try (TestServer server = new TestServer(folder.newFolder("iserver")).start(TestServer.HANDLERS)) {
            for (String path : new String[] {"/setup", "/_setup"}) {
                TestServer.Response page = server.request("GET", path, null, "Accept", "text/html");
                assertEquals(path, 200, page.status);
                assertTrue(page.header("Content-Type"), page.header("Content-Type").startsWith("text/html"));
                assertTrue(page.text(), page.text().contains("<th>Licence</th><td>error:"));
                assertTrue(page.text(), page.text().contains("<th>GIS engine</th><td>error: no engine found"));
            }
            TestServer.Response json = server.request("GET", "/_setup.json", null);
            assertEquals(200, json.status);
            assertTrue(json.text(), json.text().contains("\"isLicenseError\":true"));
            assertTrue(json.text(), json.text().contains("\"isUGOVersionError\":true"));
        }
    }

    @Test
    public void v2LicenceCallsReachTheManagerOfEachLicenceMode() throws Exception {
        String[] bodies = {"{\"licenseMode\":\"DefaultLicense\"}",
            "{\"licenseMode\":\"EduLicense\",\"url\":\"https://127.0.0.1:1\"}",
            "{\"licenseMode\":\"WebLicense\",\"url\":\"ws://127.0.0.1:1\"}",
            "{\"licenseMode\":\"CloudLicense\",\"userName\":\"user\",\"password\":\"password\"}"};
        try (TestServer server = new TestServer(folder.newFolder("iserver")).start(TestServer.HANDLERS)) {
            // no licence here: the classic manager finds none, the others' licence servers refuse
            TestServer.Response classic = server.request("PUT", "/_setup/v2/querylicense.json", bodies[0]);
            assertEquals(classic.text(), "[]", classic.text());
            for (int i = 1; i < bodies.length; i++) {
                TestServer.Response answer = server.request("PUT", "/_setup/v2/querylicense.json", bodies[i]);
                assertFalse(bodies[i] + answer.text(), answer.text().contains("Request parsing error"));
            }
            TestServer.Response activation = server.request("PUT", "/_setup/v2/activelicense.json",
                    "{\"licenseMode\":\"DefaultLicense\",\"enabledmodules\":[\"ISERVER_STANDARD\"]}");
            assertEquals(500, activation.status);
            assertTrue(activation.text(), activation.text().contains("activate lic failed"));
        }
    }
}
