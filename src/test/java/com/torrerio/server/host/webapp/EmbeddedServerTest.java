/*
 * Starts the embedded server over a copy of the shipped web application and checks that the
 * services page sends a user with no licence to setup. setUp saves iserver.home and
 * iserver.config, points the home at the copy and clears the config property; tearDown stops the
 * server and restores both values. The test keeps asking while the startup page answers 200, then
 * expects a redirect to setup.
 */
package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server web application in embedded Jetty on a free loopback port, with a copy of the
 * default config folder that the repo ships, and checks how it answers without a licence.
 */
public class EmbeddedServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String oldHome;
    private String oldConfig;
    private EmbeddedServer server;

    @Before
    public void setUp() throws Exception {
        File home = folder.newFolder("iserver");
        FileUtils.copyDirectory(new File("006_torrerio/webapp"), home);
        oldHome = System.getProperty("iserver.home");
        oldConfig = System.getProperty("iserver.config");
        System.setProperty("iserver.home", home.getAbsolutePath() + File.separator);
        // Cleared so that a config property already set in the JVM cannot point the server at
        // another folder.
        System.clearProperty("iserver.config");
        server = new EmbeddedServer("127.0.0.1", 0, "/iserver");
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // The server can be null here when the copy or constructor threw before it was assigned.
        if (server != null) {
            server.stop();
        }
        restore("iserver.home", oldHome);
        restore("iserver.config", oldConfig);
    }

    @Test
    public void withoutLicenceServicePagesLeadToSetup() throws Exception {
        HttpURLConnection connection;
        // While the application filter starts, the startup page answers.
        for (int attempt = 0; ; attempt++) {
            connection = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + server.getPort() + "/iserver/services").openConnection();
            // Redirects are not followed, so the 302 and its Location header are seen as sent.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != 200 || attempt == 20) {
                break;
            }
            connection.disconnect();
        }
        try {
            assertEquals(302, connection.getResponseCode());
            String location = connection.getHeaderField("Location");
            assertTrue(location, location.endsWith("/iserver/setup"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A null value means the property was unset before, so it is cleared rather than set.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
