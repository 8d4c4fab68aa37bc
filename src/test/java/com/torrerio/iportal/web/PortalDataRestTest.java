/*
 * Drives the portal's REST API for data items, registered services, access keys through the
 * service proxy, CSV content pages and processing models, all against one portal started once for
 * the class with an administrator and two users. The static site and server are shared by every
 * test, so data and services made in one test stay in the database for the rest. Each test first
 * logs in as alice or bob, and the helpers below send their requests through that session. Uploads
 * go through uploadInChunks, which also checks the chunk bookkeeping table before and after
 * completion.
 */
package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.impl.DataPublisherImpl;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.server.host.webapp.TestServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's data items, registered services and processing models through its REST API, with the portal's
 * handler tree behind the licence check and its SQLite database, logged in as a registered user, and its service
 * proxy turned on. Outside the online deployment the access records and hourly statistics of these visits go to the
 * search service, not the database (PortalDataJobsTest keeps their statements); the visit counts stay in it.
 */
public class PortalDataRestTest {
    /**
     * Holds the portal's home for the whole class; JUnit creates it before start and deletes it
     * after stop.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static PortalTestSite site;
    private static TestServer server;
    private static int proxyPort;

    /**
     * Runs once before any test; the proxy port must be known before the portal starts, because it
     * goes into the portal's serviceProxy settings.
     */
    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // portal's proxy can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyPort = socket.getLocalPort();
        }
        // The extra settings turn the service proxy on at the chosen port, which
        // visitsThroughTheProxyWithAKeyAreCountedForTheServiceAndTheKey relies on.
        site = PortalTestSite.startWithAdmin(new File(folder.getRoot(), "home"),
                "<serviceProxy><enable>true</enable><port>" + proxyPort + "</port></serviceProxy>");
        server = site.server;
        // The users are created while the administrator is still the logged-in session, before any
        // test switches to one of them.
        post("/web/users.json", "{\"name\":\"alice\",\"password\":\"Alice@2026x\",\"nickname\":\"Alice\"}");
        post("/web/users.json", "{\"name\":\"bob\",\"password\":\"Bob@2026x\",\"nickname\":\"Bob\"}");
    }

    @AfterClass
    public static void stop() throws Exception {
        site.close();
    }

    @Test
    public void dataItemsUploadedInChunksAreListedReadDownloadedReplacedAndDeleted() throws Exception {
        login("alice");
        // The two parts are 15 and 6 characters, so the stored file is 21 bytes, as the size in
        // the detail answer shows.
        String csv = uploadInChunks("{\"fileName\":\"points.csv\",\"type\":\"CSV\",\"coordType\":\"WGS84\"}", "points.csv",
                "x,y,name\n1,2,a\n", "3,4,b\n");
        String geojson = uploadInChunks("{\"fileName\":\"areas.geojson\",\"type\":\"GEOJSON\"}", "areas.geojson",
                "{\"type\":\"FeatureCollection\",", "\"features\":[]}");

        // Ordered by file name, areas.geojson comes before points.csv, so it is the first entry.
        JSONObject list = JSON.parseObject(get("/web/mycontent/datas.json?orderBy=FILENAME"));
        assertEquals(2, list.getIntValue("total"));
        assertEquals("areas.geojson", list.getJSONArray("content").getJSONObject(0).getString("fileName"));
        JSONObject detail = JSON.parseObject(get("/web/mycontent/datas/" + csv + ".json"));
        assertEquals("points.csv", detail.getString("fileName"));
        assertEquals("OK", detail.getString("status"));
        assertEquals(21, detail.getIntValue("size"));
        assertEquals("Alice", detail.getString("nickname"));
        assertEquals("x,y,name\n1,2,a\n3,4,b\n", get("/web/mycontent/datas/" + csv + "/download"));
        assertEquals("{\"type\":\"FeatureCollection\",\"features\":[]}", get("/web/mycontent/datas/" + geojson + "/download"));
        // Bytes 2 to 5 inclusive of "x,y,name..." are y, the comma, n and a, giving "y,na" with a
        // length of 4 and a partial-content status.
        TestServer.Response range = server.request("GET", "/web/mycontent/datas/" + csv + "/download", null, "Range", "bytes=2-5");
        assertEquals(206, range.status);
        assertEquals("y,na", range.text());
        assertEquals("4", range.header("Content-Length"));

        // Replacing the content keeps the item's id, which the answer's childID confirms.
        TestServer.Response replaced = server.request("POST", "/web/mycontent/datas/" + csv + "/update.json",
                multipart("points.csv", "x,y,name\n5,6,c\n"), "Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        assertEquals(csv, JSON.parseObject(replaced.text()).getString("childID"));
        assertEquals("x,y,name\n5,6,c\n", get("/web/mycontent/datas/" + csv + "/download"));

        // a file name that does not end as its type asks is refused before anything is stored
        TestServer.Response mistake = server.request("POST", "/web/mycontent/datas.json",
                "{\"fileName\":\"points.txt\",\"type\":\"CSV\",\"coordType\":\"WGS84\"}");
        assertEquals(400, mistake.status);
        assertTrue(mistake.text(), mistake.text().contains("The file type does not match."));

        // After the CSV item is deleted, only the GeoJSON item is left, so the list total drops
        // from 2 to 1.
        assertTrue(server.request("DELETE", "/web/mycontent/datas/" + csv + ".json", null).text().contains("\"succeed\":true"));
        assertEquals(404, server.request("GET", "/web/mycontent/datas/" + csv + ".json", null).status);
        assertEquals(1, JSON.parseObject(get("/web/mycontent/datas.json")).getIntValue("total"));
    }

    @Test
    public void aServiceRegisteredByUrlIsKeptListedAndDeleted() throws Exception {
        login("alice");
        // Nothing listens on port 1 of the loopback address, so any check or visit of this address
        // fails to connect.
        String url = "http://127.0.0.1:1/iserver/services/map-world/rest";
        // the status check of the address answers that it can't be reached
        TestServer.Response check = server.request("POST", "/web/services/registers.json",
                "{\"type\":\"OTHERS\",\"resTitle\":\"world\",\"linkPage\":\"" + url + "\"}");
        assertEquals(400, check.status);
        assertTrue(check.text(), check.text().contains("The service URL to register cannot be reached."));

        // registered without that check, the record is kept; the same address again is refused
        String id = register(url, "world");
        assertEquals(400, server.request("POST", "/web/services.json", registration(url, "world")).status);

        JSONObject mine = JSON.parseObject(get("/web/mycontent/services.json"));
        assertEquals(1, mine.getIntValue("total"));
        JSONObject service = JSON.parseObject(get("/web/services/" + id + ".json"));
        assertEquals(url, service.getString("linkPage"));
        assertEquals("Alice", service.getString("nickname"));

        // The ids parameter is a JSON array, so several services could be deleted in one request.
        assertTrue(server.request("DELETE", "/web/services.json?ids=[" + id + "]", null).text().contains("\"succeed\":true"));
        assertEquals(0, JSON.parseObject(get("/web/mycontent/services.json")).getIntValue("total"));
    }

    @Test
    public void visitsThroughTheProxyWithAKeyAreCountedForTheServiceAndTheKey() throws Exception {
        login("bob");
        String service = register("http://127.0.0.1:1/iserver/services/roads/rest", "roads");
        String v2 = "application/vnd.supermap.iportal-v2+json";
        server.request("POST", "/web/mycontent/keys.json", "{\"name\":\"k1\",\"clientType\":\"SERVER\",\"limitation\":\"127.0.0.1\","
                + "\"resources\":[{\"type\":\"SERVICE\",\"ids\":[" + service + "]}]}", "Accept", v2);
        JSONObject key = JSON.parseObject(server.request("GET", "/web/mycontent/keys.json", null, "Accept", v2).text())
                .getJSONArray("content").getJSONObject(0);
        // The proxied address points at the proxy's own port, not at the registered remote
        // address.
        String proxied = JSON.parseObject(get("/web/services/" + service + ".json")).getString("proxiedUrl");
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:" + proxyPort + "/"));

        // the remote server can't be reached, yet the visits with the key are let through and counted; one without is refused
        assertEquals(500, visit(proxied + "?key=" + key.getString("key")));
        assertEquals(500, visit(proxied + "?key=" + key.getString("key")));
        assertEquals(401, visit(proxied));
        // the proxy writes the counts every two seconds (services) and every ten (keys)
        String quotas = "/web/mycontent/keys/" + key.getString("id") + "/quotas.json";
        // Polls for up to 30 seconds, every half second, since the counts are written on timers
        // and not at once.
        long deadline = System.currentTimeMillis() + 30000;
        while (!get(quotas).contains("\"usedCount\":2") && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        assertTrue(get(quotas).contains("\"usedCount\":2"));
        // The refused visit without a key is not counted, so both the service and the key show
        // exactly 2 visits.
        assertEquals(2, JSON.parseObject(get("/web/services/" + service + ".json")).getIntValue("visitCount"));
        assertEquals(2, JSON.parseObject(server.request("GET", "/web/mycontent/keys.json", null, "Accept", v2).text())
                .getJSONArray("content").getJSONObject(0).getIntValue("visitCount"));
    }

    @Test
    public void aPageOfCsvContentTellsTheLineCountOfTheWholeFile() throws Exception {
        login("bob");
        String csv = uploadInChunks("{\"fileName\":\"towns.csv\",\"type\":\"CSV\",\"coordType\":\"WGS84\"}", "towns.csv",
                "x,y,name\n1,2,a\n3,4,b\n5,6,c\n");
        // The file has a header and three data lines; a page of size 2 holds two rows, while
        // lineNumber still reports 3 for the whole file.
        JSONObject page = JSON.parseObject(get("/web/datas/" + csv + "/content.json?currentPage=1&pageSize=2"));
        assertEquals(2, page.getJSONObject("content").getJSONArray("rows").size());
        assertEquals(3, page.getIntValue("lineNumber"));
    }

    /**
     * An update of the data of published services that is cancelled once started puts its checks back to unchecked;
     * table data is published from the relationship storage.
     */
    @Test
    public void aCancelledUpdateLeavesTheChecksOfTheItemUnchecked() throws Exception {
        login("bob");
        int id = Integer.parseInt(uploadInChunks("{\"fileName\":\"wells.csv\",\"type\":\"CSV\",\"coordType\":\"WGS84\"}", "wells.csv",
                "x,y,well\n7,8,w1\n"));
        DataPublisherImpl publisher = (DataPublisherImpl) ServletContextUtil.getAtt(server.servletContext(), DataPublisher.class);
        DataItemComponent items = publisher.getDataItemComponent();
        DataItem item = items.getDataItemByDataId(id);
        // The service parameter exists only in memory; no service is published, and the status
        // handler is called directly to act out the update's start and cancellation.
        DataServiceParameter service = new DataServiceParameter();
        service.serviceID = "data-wells";
        service.serviceType = DataServiceType.RESTDATA;
        List<DataServiceParameter> services = Arrays.asList(service);

        // Starting the update marks the item's check as CHECKING; cancelling it turns both the
        // item's check and its first service check back to UNCHECKED.
        publisher.getDataPublisherStatusHandler().handleUpdateRemoteDataStarted(item, services, true);
        assertEquals(DataCheckStatus.CHECKING, items.getDataItemCheckInfo(item.MD5, item.type).checkStatus);
        publisher.getDataPublisherStatusHandler().handleUpdateRemoteDataCancelled(item, services, true);
        assertEquals(DataCheckStatus.UNCHECKED, items.getDataItemCheckInfo(item.MD5, item.type).checkStatus);
        assertEquals(DataCheckStatus.UNCHECKED, items.getDataItemServiceCheckInfosByDataItem(item.MD5, item.type).get(0).checkStatus);
    }

    /**
     * Processing models are refused to a portal that can't show it has more than the basic licence: the
     * licence manager that would tell is started by the environment check, which the tests leave out.
     */
    @Test
    public void processingModelsNeedMoreThanTheBasicLicence() throws Exception {
        login("alice");
        // The model request is refused with 403 before anything is stored.
        TestServer.Response refused = server.request("POST", "/web/mycontent/gpamodels.json", "{\"name\":\"buffer\",\"xml\":\"<model/>\"}");
        assertEquals(403, refused.status);
        assertTrue(refused.text(), refused.text().contains("The licence check failed."));
    }

    /**
     * Passwords come from PortalTestSite.password, and the later requests are sent under the
     * session this login opens.
     */
    private static void login(String name) throws Exception {
        assertTrue(site.login(name, PortalTestSite.password(name)));
    }

    /** Registers a service by its address, without the status check of the address; its id. */
    private static String register(String url, String title) throws Exception {
        // The new service's id comes back as newResourceID in the answer.
        return JSON.parseObject(post("/web/services.json", registration(url, title))).getString("newResourceID");
    }

    /**
     * disableOnlineDetection skips the reachability check that the request with linkPage alone
     * fails on; the address goes into the linkage and the title into resTitle of the metadata.
     */
    private static String registration(String url, String title) {
        return "{\"type\":\"OTHERS\",\"disableOnlineDetection\":true,\"metadata\":{\"distInfo\":{\"onLineSrc\":{\"linkage\":\""
                + url + "\"}},\"dataIdInfo\":{\"dataIdent\":{\"idCitation\":{\"resTitle\":\"" + title + "\"}}}}}";
    }

    /** Requests an address outside the web application (the proxy's port); the answer's status. */
    private static int visit(String url) throws Exception {
        // getResponseCode answers error statuses such as 401 or 500 as numbers rather than
        // throwing, so the caller can compare them directly.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Shared by multipart and by the Content-Type headers that name it; the two must agree for the
     * server to split the body.
     */
    private static final String BOUNDARY = "----portaldatatest";

    /**
     * Builds a one-file form body by hand with CRLF line ends; the content is inserted as-is, so
     * it must not contain the boundary line.
     */
    private static String multipart(String fileName, String content) {
        return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n";
    }

    /** Adds a data item and uploads its content in chunks, one per part; its id. */
    private static String uploadInChunks(String item, String fileName, String... parts) throws Exception {
        // The item must exist before its content is uploaded; its id comes back as childID.
        String id = JSON.parseObject(post("/web/mycontent/datas.json", item)).getString("childID");
        int size = 0;
        // Each part is sent as its own chunk, numbered from 0 by the sequence parameter.
        for (int i = 0; i < parts.length; i++) {
            TestServer.Response chunk = server.request("POST", "/web/mycontent/datas/" + id + "/upload.json?sequence=" + i,
                    multipart(fileName, parts[i]), "Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            assertEquals(chunk.text(), 200, chunk.status);
            // String length counts characters, which equals the byte size only because the test
            // contents are ASCII.
            size += parts[i].length();
        }
        // One pending row per chunk is expected until completion; this holds only when no other
        // upload is left unfinished.
        assertEquals(String.valueOf(parts.length), query("SELECT COUNT(*) FROM stream_chunk_meta_infos"));
        // Completion gives the summed size, so the server can join the chunks; afterwards the
        // chunk rows are cleared back to 0.
        TestServer.Response complete = server.request("PUT", "/web/mycontent/datas/" + id + "/upload/complete.json?size=" + size, null);
        assertTrue(complete.text(), complete.text().contains("\"succeed\":true"));
        assertEquals("0", query("SELECT COUNT(*) FROM stream_chunk_meta_infos"));
        return id;
    }

    private static String get(String path) throws Exception {
        return site.get(path);
    }

    private static String post(String path, String body) throws Exception {
        return site.post(path, body);
    }

    private static void execute(String sql, String... values) throws Exception {
        site.execute(sql, values);
    }

    /**
     * Returns the single value of the query as text, which is why counts are compared as strings
     * such as "0".
     */
    private static String query(String sql) throws Exception {
        return site.query(sql);
    }
}
