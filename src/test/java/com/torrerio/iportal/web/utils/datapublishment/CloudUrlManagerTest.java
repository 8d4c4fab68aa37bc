/*
 * Checks how CloudUrlManager obtains a node token and reuses it. A local HTTP server answers the
 * tokens.json path with "tok" plus the running request count. It uses the status code currently
 * held in status and keeps the last request body. Each test builds a manager for that server's
 * address with a user name and a password.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.iportal.web.utils.IportalSettingManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The token of a cloud-native node is requested from the node's own token service with the
 * manager account, reused while valid, and carried as "jwt" in the URLs built from the address.
 */
public class CloudUrlManagerTest {

    private HttpServer server;
    private String address;
    /**
     * This counts token requests and also numbers the tokens, so "tok2" proves that a second
     * request was made.
     */
    private final AtomicInteger tokenRequests = new AtomicInteger();
    /**
     * This is the status code that each token request is answered with, and a test may change it
     * between calls.
     */
    private final AtomicInteger status = new AtomicInteger(200);
    /**
     * This holds the body of the latest token request, which is checked for the user name that was
     * sent.
     */
    private final AtomicReference<String> lastBody = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // No portal configuration here: the messenger only needs its connect timeout.
        IportalSettingManager.setInstance(new IportalSettingManager() {
            @Override
            public int getInnerRequestConfigHostedServerConnectTimeout() {
                // Only the connect timeout is overridden, and stopServer clears the instance
                // again.
                return 10000;
            }
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/iserver/services/security/tokens.json", exchange -> {
            tokenRequests.incrementAndGet();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                lastBody.set(bytes.toString(StandardCharsets.UTF_8.name()));
            }
            // The count is read after the increment, so the first answer is tok1 and the second
            // tok2.
            byte[] body = ("tok" + tokenRequests.get()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status.get(), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The address ends with a slash, and the expected URL has none doubled, so the path must
        // be joined onto the host without a second slash.
        address = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        IportalSettingManager.setInstance(null);
    }

    @Test
    public void tokenIsRequestedOnceAndCarriedAsJwt() {
        CloudUrlManager manager = new CloudUrlManager(address, "admin", "secret");
        assertEquals("tok1", manager.getActiveAccessToken());
        // The manager account's user name must appear in the token request body.
        assertTrue(lastBody.get().contains("\"userName\":\"admin\""));
        String trimmed = address.substring(0, address.length() - 1);
        assertEquals(trimmed + "/iserver/services/map-world/rest.json?jwt=tok1", manager.getRestInstanceUrl("map-world"));
        // Both the token call and the URL needed a token, yet only one request was made, so the
        // first token was reused.
        assertEquals(1, tokenRequests.get());
    }

    @Test
    public void failedTokenRequestGivesNullAndIsRetried() {
        CloudUrlManager manager = new CloudUrlManager(address, "admin", "wrong");
        // The status is set before the first token call, so that call gets 401 and must give null.
        status.set(401);
        assertNull(manager.getActiveAccessToken());
        status.set(200);
        // A failed request leaves nothing to reuse: the next call asks again and receives tok2,
        // the counter having reached 2.
        assertEquals("tok2", manager.getActiveAccessToken());
    }
}
