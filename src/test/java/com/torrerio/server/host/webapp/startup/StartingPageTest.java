/*
 * Starts the embedded server on a free loopback port with a temporary home and checks that
 * start-up resources answer while the application start-up has not finished. A replacement thread
 * factory on the starting filter controls when, or whether, the wrapped start-up runs. In the
 * first test it is held on a latch, and in the second it is never run. Both tests set the home
 * through a system property before creating the server and stop the server in finally.
 */
package com.torrerio.server.host.webapp.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torrerio.server.host.webapp.EmbeddedServer;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.util.ProductTypeUtil;

/**
 * The embedded server, as the README starts it, answers /start/ with the starting page while the
 * application filter that StartingWrapperFilter wraps is still starting (held here until the test
 * lets it go).
 */
public class StartingPageTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards, used as the server home.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startPageAnswersDuringStartup() throws Exception {
        // The start-up thread waits on this latch, so the application stays in its starting state
        // until the finally block counts it down.
        CountDownLatch release = new CountDownLatch(1);
        try (TestServer home = new TestServer(folder.newFolder("iserver"))) {
            // The home path is given with a trailing separator and is set before the server is
            // constructed.
            System.setProperty("iserver.home", home.home.getAbsolutePath() + File.separator);
            // Port 0 picks a free port, and getPort reports the one actually bound.
            EmbeddedServer server = new EmbeddedServer("127.0.0.1", 0, "/iserver");
            // The factory wraps the start-up task so it first waits for the latch. On interrupt it
            // restores the flag and skips the start-up.
            server.getStartingFilter().setThreadFactory(startup -> new Thread(() -> {
                try {
                    release.await();
                    startup.run();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }));
            server.start();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        "http://127.0.0.1:" + server.getPort() + "/iserver/start/").openConnection();
                // Asks for HTML, the form in which the starting page is checked below.
                connection.setRequestProperty("Accept", "text/html");
                assertEquals(200, connection.getResponseCode());
                assertTrue(connection.getContentType(), connection.getContentType().startsWith("text/html"));
                try (InputStream in = connection.getInputStream()) {
                    String page = IOUtils.toString(in, StandardCharsets.UTF_8);
                    // The base href carries the real bound port and the context path with a
                    // trailing slash.
                    assertTrue(page, page.contains("<base href=\"http://127.0.0.1:" + server.getPort() + "/iserver/\">"));
                    assertTrue(page, page.contains("iServer is starting"));
                }
            } finally {
                // Releasing the latch before stop lets the held start-up thread leave await,
                // rather than staying blocked after the server is gone.
                release.countDown();
                server.stop();
            }
        }
    }

    /** The portal's start-up page shows its logo, as long as the application filter is not started. */
    @Test
    public void portalLogoAnswersDuringStartup() throws Exception {
        // The product type is static state, so it is saved here and restored in the outer finally
        // to keep other tests unaffected.
        ProductTypeUtil.ProductType type = ProductTypeUtil.getProductType();
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
        try (TestServer home = new TestServer(folder.newFolder("iportal"))) {
            System.setProperty("iserver.home", home.home.getAbsolutePath() + File.separator);
            EmbeddedServer server = new EmbeddedServer("127.0.0.1", 0, "/iserver");
            // The thread's body is empty and the start-up task is dropped, so the application
            // filter never starts during this test.
            server.getStartingFilter().setThreadFactory(startup -> new Thread(() -> { }));
            server.start();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        "http://127.0.0.1:" + server.getPort() + "/iserver/start/logo").openConnection();
                assertEquals(200, connection.getResponseCode());
                try (InputStream in = connection.getInputStream()) {
                    // ImageIO.read returns null for bytes it cannot decode, which would fail this
                    // line. A positive width shows a real image came back.
                    assertTrue(ImageIO.read(in).getWidth() > 0);
                }
            } finally {
                server.stop();
            }
        } finally {
            ProductTypeUtil.setProductType(type);
        }
    }
}
