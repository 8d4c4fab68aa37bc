package com.torrerio.services.dataflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.host.webapp.TestServer;

/**
 * The data-flow service configured in iserver-dataflow.xml, behind the licence check: the server started as
 * /_initServer does, WebSocket clients subscribing and broadcasting at the address the service's metadata gives.
 */
public class DataFlowServiceTest {
    /**
     * Two point features differing in id, position and speed; FEATURE_1 at 10,20 lies inside the
     * bounds 0,0,50,50 used below and FEATURE_2 at 110,35 lies outside.
     */
    private static final String FEATURE_1 = "{\"type\":\"Feature\",\"id\":\"1\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[10.0,20.0]},\"properties\":{\"speed\":30}}";
    private static final String FEATURE_2 = "{\"type\":\"Feature\",\"id\":\"2\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[110.0,35.0]},\"properties\":{\"speed\":50}}";

    /**
     * Not a JUnit rule, so startServer creates it and stopServer deletes it.
     */
    private static TemporaryFolder folder = new TemporaryFolder();
    private static TestServer server;
    private static String wsURL;
    private static WebSocketClient client;
    private final List<Session> sessions = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        folder.create();
        server = new TestServer(new File(folder.getRoot(), "iserver"));
        // Port 0 leaves the WebSocket port to the system; the test learns the real address only
        // from the metadata fetched below.
        FileUtils.writeStringToFile(new File(server.config(), "iserver-dataflow.xml"),
                "<dataflow><server port=\"0\" address=\"127.0.0.1\"/><interfaces><interface name=\"dataflow\"/></interfaces>"
                        + "<services><service name=\"traffic\" enabled=\"true\" interfaces=\"dataflow\"/></services></dataflow>",
                StandardCharsets.UTF_8);
        // The config file is written first so it exists when the server starts and initializes its
        // services.
        server.start(TestServer.HANDLERS).initServices();
        TestServer.Response metadata = server.request("GET", "/services/traffic/dataflow.json", null);
        assertEquals(metadata.text(), 200, metadata.status);
        // The "url" value is the WebSocket base that connect appends /subscribe or /broadcast to.
        wsURL = JSON.parseObject(metadata.text()).getString("url");
        client = new WebSocketClient();
        client.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The null checks let cleanup run even if startServer failed part way.
        if (client != null) {
            client.stop();
        }
        if (server != null) {
            server.close();
        }
        folder.delete();
    }

    @After
    public void closeSessions() {
        // Closing each test's sessions keeps its subscribers from staying connected to the shared
        // server in later tests.
        for (Session session : sessions) {
            session.close();
        }
    }

    @Test
    public void bothSubscribersReceiveTheBroadcastFeatures() throws Exception {
        Messages first = connect("/subscribe");
        Messages second = connect("/subscribe");
        Messages broadcaster = connect("/broadcast");

        broadcaster.session.getRemote().sendString(FEATURE_1);
        broadcaster.session.getRemote().sendString(FEATURE_2);

        // Each subscriber must get both features, in the order they were sent.
        for (Messages subscriber : new Messages[]{first, second}) {
            JSONObject one = JSON.parseObject(subscriber.next());
            JSONObject two = JSON.parseObject(subscriber.next());
            assertEquals("1", one.getString("id"));
            assertEquals("Point", one.getJSONObject("geometry").getString("type"));
            assertEquals(10.0, one.getJSONObject("geometry").getJSONArray("coordinates").getDoubleValue(0), 0);
            assertEquals(30, one.getJSONObject("properties").getIntValue("speed"));
            assertEquals("2", two.getString("id"));
        }
    }

    @Test
    public void filteredSubscribersReceiveOnlyTheMatchingFeature() throws Exception {
        // featureIDs=2 lets only FEATURE_2 through; the bounds 0,0,50,50 let only FEATURE_1
        // through, since FEATURE_2's x of 110 lies outside.
        Messages byID = connect("/subscribe?featureIDs=2");
        Messages byBounds = connect("/subscribe?bounds=0,0,50,50");
        Messages broadcaster = connect("/broadcast");

        // One message carries a JSON array of both features, and each filtered subscriber must get
        // exactly one of them.
        broadcaster.session.getRemote().sendString("[" + FEATURE_1 + "," + FEATURE_2 + "]");

        assertEquals("2", JSON.parseObject(byID.next()).getString("id"));
        assertEquals("1", JSON.parseObject(byBounds.next()).getString("id"));
        // poll waits 500 ms, so null shows no second feature reached either subscriber.
        assertNull(byID.poll());
        assertNull(byBounds.poll());
    }

    @Test
    public void malformedMessageIsAnsweredAndNotForwarded() throws Exception {
        Messages subscriber = connect("/subscribe");
        Messages broadcaster = connect("/broadcast");

        // The first message is truncated JSON and the second is valid JSON but a bare geometry;
        // each must be answered on the broadcaster's own session.
        broadcaster.session.getRemote().sendString("{\"type\":\"Feature\"");
        broadcaster.session.getRemote().sendString("{\"type\":\"Point\",\"coordinates\":[1,2]}");
        for (int i = 0; i < 2; i++) {
            JSONObject answer = JSON.parseObject(broadcaster.next());
            assertFalse(answer.getBooleanValue("succeed"));
            assertEquals(400, answer.getJSONObject("error").getIntValue("code"));
        }
        // the connection stays open: the next good feature is forwarded, and only it
        broadcaster.session.getRemote().sendString(FEATURE_1);
        assertEquals("1", JSON.parseObject(subscriber.next()).getString("id"));
        assertNull(subscriber.poll());

        // Over HTTP the same input rule holds: a POST with a non-JSON body to broadcast.json gets
        // status 400.
        assertEquals(400, server.request("POST", "/services/traffic/dataflow/broadcast.json", "not json").status);
    }

    @Test
    public void serviceListAndMetadataShowTheService() throws Exception {
        TestServer.Response list = server.request("GET", "/services.json", null);
        assertEquals(list.text(), 200, list.status);
        JSONArray services = JSON.parseArray(list.text());
        JSONObject listed = null;
        for (int i = 0; i < services.size(); i++) {
            if ("traffic/dataflow".equals(services.getJSONObject(i).getString("name"))) {
                listed = services.getJSONObject(i);
            }
        }
        assertNotNull(list.text(), listed);
        // Only the path suffix is checked, since host and port vary.
        assertTrue(listed.getString("url"), listed.getString("url").endsWith("/iserver/services/traffic/dataflow"));

        JSONObject metadata = JSON.parseObject(server.request("GET", "/services/traffic/dataflow.json", null).text());
        assertEquals("broadcast,subscribe", metadata.getString("capabilities"));
        assertTrue(wsURL, wsURL.matches("ws://127\\.0\\.0\\.1:\\d+/iserver/services/traffic/dataflow"));
        JSONObject broadcast = JSON.parseObject(server.request("GET", "/services/traffic/dataflow/broadcast.json", null).text());
        assertEquals(wsURL + "/broadcast", broadcast.getString("wsURL"));
    }

    private Messages connect(String path) throws Exception {
        Messages messages = new Messages();
        // Waits up to ten seconds for the handshake; a timeout throws TimeoutException and fails
        // the test.
        Session session = client.connect(messages, new URI(wsURL + path)).get(10, TimeUnit.SECONDS);
        sessions.add(session);
        // Set after connect returns; text arriving earlier is still queued, because
        // onWebSocketText does not use the session.
        messages.session = session;
        return messages;
    }

    /**
     * Collects each text frame in an unbounded queue so the test thread can wait for them in
     * arrival order.
     */
    public static class Messages extends WebSocketAdapter {
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        Session session;

        @Override
        public void onWebSocketText(String message) {
            // Runs on the client's I/O thread; the blocking queue hands each message to the
            // waiting test thread.
            queue.add(message);
        }

        String next() throws InterruptedException {
            String message = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message", message);
            return message;
        }

        String poll() throws InterruptedException {
            return queue.poll(500, TimeUnit.MILLISECONDS);
        }
    }
}
