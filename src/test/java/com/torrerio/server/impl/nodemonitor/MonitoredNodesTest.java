/*
 * Tests MonitorManagerUtils.getToken and MonitoredNodesManager against a JDK HttpServer on the
 * loopback address. The token endpoint keeps the last request body in tokenRequest and returns a
 * quoted token only for the password "secret", otherwise 401 with an error. Every other path under
 * /iserver answers 200 with no body, which makes root look like a live node. A new server on a
 * free port is started for each test and stopped afterwards.
 */
package com.torrerio.server.impl.nodemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.MonitorNodeInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MonitoredNodesTest {
    private HttpServer server;
    private String root;
    private final AtomicReference<String> tokenRequest = new AtomicReference<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer routes a request to the longest matching context path, so token calls reach
        // this handler and not the "/iserver" one below.
        server.createContext("/iserver/services/security/tokens.json", exchange -> {
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            tokenRequest.set(body);
            boolean ok = body.contains("\"password\":\"secret\"");
            byte[] answer = (ok ? "\"abc.token\"" : "{\"error\":\"bad password\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 401, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/iserver", exchange -> {
            // -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/iserver";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void tokenIsRequestedForTheRefererAndRefusalsFail() {
        // root is given with a trailing slash, and getToken is expected to resolve the same
        // endpoint. The JSON string answer comes back unquoted.
        assertEquals("abc.token", MonitorManagerUtils.getToken(root + "/", "admin", "secret", 60L, "http://portal.test"));
        // With a referer, the request asks for a Referer-type token and carries the given
        // expiration of 60.
        assertTrue(tokenRequest.get().contains("\"clientType\":\"Referer\""));
        assertTrue(tokenRequest.get().contains("\"expiration\":60"));
        try {
            // No referer and a null expiration. The wrong password gets a 401, which getToken
            // turns into IllegalStateException, after it has sent clientType NONE.
            MonitorManagerUtils.getToken(root, "admin", "wrong", null);
            fail("refused token");
        } catch (IllegalStateException expected) {
            assertTrue(tokenRequest.get().contains("\"clientType\":\"NONE\""));
        }
    }

    @Test
    public void nodesThatDoNotAnswerCountOfflineChecks() throws IOException {
        MonitorNodeInfo up = node("up", root);
        int closedPort;
        // The socket closes at the end of the block, so the port it held is expected to refuse
        // connections, which makes "down" unreachable.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        MonitorNodeInfo down = node("down", "http://127.0.0.1:" + closedPort + "/iserver");
        MonitorNodeInfo off = node("off", root);
        // A disabled node is never checked, so it gets no offline count.
        off.enabled = false;
        MonitoredNodesManager manager = new MonitoredNodesManager(Arrays.asList(up, down, off));

        // Two checks give "down" an offline count of 2, while only "up" appears among the live
        // nodes.
        manager.check();
        manager.check();

        assertEquals(1, manager.getMonitorNodeLiveInfos().size());
        assertTrue(manager.getMonitorNodeLiveInfos().containsKey("up"));
        assertEquals(2, manager.getOfflineTimes("down"));
        assertEquals(0, manager.getOfflineTimes("off"));

        // A report from the node's address, even with a trailing slash, marks "down" live again
        // and clears its offline count.
        manager.reported("http://127.0.0.1:" + closedPort + "/iserver/");
        assertTrue(manager.getMonitorNodeLiveInfos().containsKey("down"));
        assertEquals(0, manager.getOfflineTimes("down"));
    }

    private static MonitorNodeInfo node(String id, String address) {
        MonitorNodeInfo info = new MonitorNodeInfo();
        info.id = id;
        info.address = address;
        info.enabled = true;
        return info;
    }
}
