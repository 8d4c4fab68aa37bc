/*
 * Copies the shipped webapp folder into a temporary home for most tests and starts the server on
 * it, through Started (EmbeddedServer on a free port) or TestServer, to check the setup, profile,
 * tunnel-key, login and captcha endpoints over HTTP. Started points the iserver.home property at
 * the copy, waits for the start threads and restores the property on close; its request returns
 * status and body as a two-element array. Several tests start servers one after another on the
 * same home, so the second reads what the first wrote. The product type, the portal database
 * singletons and the log appender are restored in finally blocks.
 */
package com.torrerio.services.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.host.webapp.EmbeddedServer;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.BasicHandler;
import com.torrerio.server.host.webapp.handlers.BeanFactory;
import com.torrerio.server.host.webapp.handlers.DefaultServerSecurityHelper;
import com.torrerio.server.host.webapp.handlers.SecurityHandler;
import com.torrerio.server.host.webapp.handlers.ServerClusterHelper;
import com.torrerio.server.host.webapp.handlers.ServerSecurityHelper;
import com.torrerio.server.master.ProxyWorkspaceInfoGetter;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security layer as a new user meets it: the shipped start creates the security store and takes
 * the administrator at setup; behind the licence check (TestServer) the administrator logs in. Run by
 * failsafe against the packaged jar, as the setup page's engine check reads the engine from a jar.
 */
public class SecurityLayerIT {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void setupCreatesTheAdministratorOnceAndKeepsItAcrossRestarts() throws Exception {
        File home = folder.newFolder("iserver");
        // The source path is relative, so it resolves against the working directory and the test
        // must run from the directory that holds 006_torrerio.
        FileUtils.copyDirectory(new File("006_torrerio/webapp"), home);
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%p %c - %m%n"), log);
        // Only WARN and above reach the captured log, which the last assertion searches for
        // "security init fail".
        appender.setThreshold(Level.WARN);
        // below the loggers that the server's log configuration resets when it starts
        Logger.getLogger("com.torrerio.server").addAppender(appender);
        try {
            try (Started server = new Started(home)) {
                // The start alone creates the security database file, before any setup request.
                assertTrue(new File(home, "WEB-INF/iserver-security.db").isFile());
                assertFalse(isAdminExist(server));
                Object[] created = server.request("PUT", "/_setup.json", "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}");
                // The body is the failure message, so a wrong status shows the server's answer.
                assertEquals((String) created[1], 204, created[0]);
                assertTrue(isAdminExist(server));
            }
            // A second start on the same home still finds the administrator, and a further setup
            // request is refused with 403.
            try (Started server = new Started(home)) {
                assertTrue(isAdminExist(server));
                assertEquals(403, server.request("PUT", "/_setup.json", "{\"username\":\"other\",\"password\":\"0ther#pass\"}")[0]);
            }
        } finally {
            // Removed in finally so later tests do not write into this test's log.
            Logger.getLogger("com.torrerio.server").removeAppender(appender);
        }
        assertFalse(log.toString(), log.toString().contains("security init fail"));
    }

    /** Setup v2 holds the name and password to the shipped default account rules before it creates the administrator. */
    @Test
    public void setupV2CreatesTheAdministratorOnlyWithinTheDefaultRules() throws Exception {
        File home = folder.newFolder("iserver");
        FileUtils.copyDirectory(new File("006_torrerio/webapp"), home);
        try (Started server = new Started(home)) {
            // A name with "/" and a one-character password each get 400 with the rule in the body,
            // and neither creates the administrator, as isAdminExist shows before the valid
            // request gets 204.
            Object[] badName = server.request("PUT", "/_setup/v2.json", "{\"username\":\"a/b\",\"password\":\"Adm1n#pass\"}");
            assertEquals((String) badName[1], 400, badName[0]);
            assertTrue((String) badName[1], ((String) badName[1]).contains("can not contain any of ;"));
            Object[] badPassword = server.request("PUT", "/_setup/v2.json", "{\"username\":\"admin\",\"password\":\"x\"}");
            assertEquals((String) badPassword[1], 400, badPassword[0]);
            assertTrue((String) badPassword[1], ((String) badPassword[1]).contains("The password should be 8 to 255 characters long"));
            assertFalse(isAdminExist(server));
            assertEquals(204, server.request("PUT", "/_setup/v2.json", "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}")[0]);
            assertTrue(isAdminExist(server));
        }
    }

    /** Not behind the licence check: the login page's profile and the tunnel's public key. */
    @Test
    public void profileAndTunnelKeyAnswerBeforeSetup() throws Exception {
        File home = folder.newFolder("iserver");
        FileUtils.copyDirectory(new File("006_torrerio/webapp"), home);
        try (Started server = new Started(home)) {
            // Both answer 200 on a fresh home where no administrator exists yet.
            Object[] profile = server.request("GET", "/services/security/profile.json", null);
            assertEquals((String) profile[1], 200, profile[0]);
            assertTrue((String) profile[1], JSON.parseObject((String) profile[1]).containsKey("user"));
            Object[] key = server.request("GET", "/services/security/tunnel/v1/publickey.json", null);
            assertEquals((String) key[1], 200, key[0]);
            // getString gives null when publicKey is absent, and isEmpty then throws, failing the
            // test with an exception rather than the assertion.
            assertFalse((String) key[1], JSON.parseObject((String) key[1]).getString("publicKey").isEmpty());
        }
    }

    /** Behind the licence check: the administrator made at setup logs in; the captcha settings. */
    @Test
    public void theAdministratorLogsInWithItsPasswordOnly() throws Exception {
        File home = folder.newFolder("iserver");
        FileUtils.copyDirectory(new File("006_torrerio/webapp"), home);
        try (Started server = new Started(home)) {
            // Setup runs under the shipped start, which is closed before TestServer opens the same
            // home.
            assertEquals(204, server.request("PUT", "/_setup.json", "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}")[0]);
        }
        try (TestServer server = new TestServer(home).start(TestServer.HANDLERS)) {
            TestServer.Response wrong = server.request("POST", "/services/security/login.json",
                    "{\"username\":\"admin\",\"password\":\"wrong#pass1\"}", "Content-Type", "application/json");
            // A wrong password still answers 200; the refusal is reported only as succeed false in
            // the body.
            assertEquals(wrong.text(), 200, wrong.status);
            assertFalse(wrong.text(), JSON.parseObject(wrong.text()).getBooleanValue("succeed"));
            TestServer.Response right = server.request("POST", "/services/security/login.json",
                    "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}", "Content-Type", "application/json");
            assertTrue(right.text(), JSON.parseObject(right.text()).getBooleanValue("succeed"));
            // The captcha service is rooted at the context (CaptchaServiceHandler, CaptchaResource).
            TestServer.Response captcha = server.request("GET", "/security/captcha/config.json", null);
            assertEquals(captcha.text(), 200, captcha.status);
            assertEquals("IMAGE_CAPTCHA", JSON.parseObject(captcha.text()).getString("captchaType"));
        }
    }

    /** The portal (iPortal=true): setup creates the administrator once, who logs in behind the licence check. */
    @Test
    public void thePortalsSetupCreatesTheAdministratorWhoLogsIn() throws Exception {
        File home = folder.newFolder("iportal");
        FileUtils.copyDirectory(new File("006_torrerio/webapp"), home);
        // The product type is static, so its old value is saved here and restored in finally.
        ProductTypeUtil.ProductType oldType = ProductTypeUtil.getProductType();
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
        try {
            try (Started server = new Started(home)) {
                assertFalse(isAdminExist(server));
                assertEquals(204, server.request("PUT", "/_setup.json", "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}")[0]);
                assertTrue(isAdminExist(server));
                assertEquals(403, server.request("PUT", "/_setup.json", "{\"username\":\"other\",\"password\":\"0ther#pass\"}")[0]);
            }
            // The portal database context and its singletons are cleared between the two servers
            // and again in finally, so a failure partway leaves none of them to later tests.
            closePortalDatabase();
            try (TestServer server = new TestServer(home).start(TestServer.PORTAL_HANDLERS)) {
                TestServer.Response login = server.request("POST", "/services/security/login.json",
                        "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}", "Content-Type", "application/json");
                assertTrue(login.text(), JSON.parseObject(login.text()).getBooleanValue("succeed"));
            }
        } finally {
            closePortalDatabase();
            ProductTypeUtil.setProductType(oldType);
        }
    }

    /**
     * Destroys the portal database context by its name, then drops the static builder and
     * setting-manager instances.
     */
    private static void closePortalDatabase() {
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalSettingManager.setInstance(null);
    }

    /** The trees that ApplicationFilter picks by product and licence all hold the security layer. */
    @Test
    public void everyServerTreeHoldsTheSecurityLayer() {
        // Each of the three handler trees is loaded into its own BeanFactory and must yield the
        // same security beans, the tree's name being the message on failure.
        for (String tree : new String[] {"handlers.xml", "handlers_iserverBasic.xml", "handlers_iexpress.xml"}) {
            BeanFactory factory = new BeanFactory("com/torrerio/server/host/webapp/" + tree);
            assertTrue(tree, factory.getBean("defaultHandler", AbstractHandler.class) instanceof BasicHandler);
            assertTrue(tree, factory.getBean("securityHandler", AbstractHandler.class) instanceof SecurityHandler);
            assertTrue(tree, factory.getBean(ServerSecurityHelper.class) instanceof DefaultServerSecurityHelper);
            assertTrue(tree, factory.getBean(ServerClusterHelper.class) != null);
            assertTrue(tree, factory.getBean(ProxyWorkspaceInfoGetter.class) != null);
            assertTrue(tree, factory.getBean("setupHandler", AbstractHandler.class) != null);
        }
    }

    /**
     * GET /_setup.json must answer 200; a missing isAdminExist key reads as false.
     */
    private static boolean isAdminExist(Started server) throws IOException {
        Object[] answer = server.request("GET", "/_setup.json", null);
        assertEquals((String) answer[1], 200, answer[0]);
        return JSON.parseObject((String) answer[1]).getBooleanValue("isAdminExist");
    }

    /** The shipped start (EmbeddedServer, the whole handler tree), its log captured. */
    private static class Started implements AutoCloseable {
        /**
         * Port 0 lets the server pick a free port, which request reads back through getPort; the
         * "/iserver" context matches the path request builds.
         */
        private final EmbeddedServer server = new EmbeddedServer("127.0.0.1", 0, "/iserver");
        /**
         * Read when the object is created, before the constructor changes the property, so close
         * can put the earlier value back.
         */
        private final String oldHome = System.getProperty("iserver.home");

        Started(File home) throws Exception {
            // Set before start, with a trailing file separator, and restored by close.
            System.setProperty("iserver.home", home.getAbsolutePath() + File.separator);
            // The application filter starts in a thread of its own (StartingWrapperFilter); wait for it.
            List<Thread> starting = new ArrayList<Thread>();
            // The factory is installed before start so every thread the starting filter creates is
            // recorded and joined below.
            server.getStartingFilter().setThreadFactory(task -> {
                Thread thread = new Thread(task, "starting");
                starting.add(thread);
                return thread;
            });
            server.start();
            for (Thread thread : starting) {
                // Each thread gets up to 120 seconds; if one is still running then, the
                // constructor returns anyway without any error.
                thread.join(120000);
            }
        }

        Object[] request(String method, String path, String body) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + server.getPort() + "/iserver" + path).openConnection();
            // Redirects are not followed, so a 3xx status is returned as is.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            connection.setReadTimeout(120000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // From 400 up the body is in the error stream, which can be null; an absent body
            // becomes the empty string.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            connection.disconnect();
            // The status is boxed to an Integer, which is why callers can compare it with an int
            // literal through assertEquals on objects.
            return new Object[] {status, text};
        }

        @Override
        public void close() throws Exception {
            try {
                // stop runs first and the property is restored in finally even when stop throws.
                server.stop();
            } finally {
                if (oldHome == null) {
                    System.clearProperty("iserver.home");
                } else {
                    System.setProperty("iserver.home", oldHome);
                }
            }
        }
    }
}
