/*
 * Tests the WMS client against the JDK's HttpServer bound to a free loopback port, started before
 * and stopped after each test. The handler records each raw query string and answers by the
 * REQUEST parameter: the capabilities field for GetCapabilities, a fixed byte array for GetMap and
 * a service exception report otherwise, always with status 200. The handler reads the capabilities
 * field at each request, so a test may edit it before calling the client. Tests then check what
 * the client parsed or returned, and what it sent by searching the recorded queries.
 */
package com.torrerio.services.components.spi.ogc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrerio.services.components.commontypes.WMSLayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Cascades a WMS that a small HTTP server on the loopback interface serves.
 */
public class WMSClientTest {

    /**
     * Returned unchanged for every GetMap; tests compare the client's result with this array byte
     * for byte.
     */
    private static final byte[] MAP_IMAGE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    private HttpServer server;

    private String baseUrl;

    /**
     * Filled from the server's handler threads and read by the test thread, so additions
     * synchronize on the list.
     */
    private final List<String> queries = new ArrayList<>();

    /**
     * Read on each GetCapabilities request, so a test can replace it after startWms and before the
     * client first asks.
     */
    private String capabilities;

    @Before
    public void startWms() throws IOException {
        // Port 0 lets the system pick a free port; the second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Built from the port actually bound, and must be set before the capabilities string
        // because dcp() embeds it.
        baseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/wms";
        capabilities = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<WMT_MS_Capabilities version=\"1.1.1\">"
                + "<Service><Name>OGC:WMS</Name><Title>Test WMS</Title><Abstract>loopback</Abstract></Service>"
                + "<Capability><Request>"
                + "<GetCapabilities><Format>application/vnd.ogc.wms_xml</Format>" + dcp() + "</GetCapabilities>"
                + "<GetMap><Format>image/png</Format><Format>image/jpeg</Format>" + dcp() + "</GetMap>"
                + "<GetFeatureInfo><Format>application/vnd.ogc.gml</Format>" + dcp() + "</GetFeatureInfo>"
                + "</Request>"
                + "<Exception><Format>application/vnd.ogc.se_xml</Format></Exception>"
                + "<Layer><Title>World</Title><SRS>EPSG:4326</SRS>"
                + "<LatLonBoundingBox minx=\"-180\" miny=\"-90\" maxx=\"180\" maxy=\"90\"/>"
                + "<BoundingBox SRS=\"EPSG:4326\" minx=\"-180\" miny=\"-90\" maxx=\"180\" maxy=\"90\"/>"
                + "<Layer queryable=\"1\"><Name>countries</Name><Title>Countries</Title>"
                + "<LatLonBoundingBox minx=\"-170\" miny=\"-80\" maxx=\"170\" maxy=\"80\"/>"
                + "<BoundingBox SRS=\"EPSG:4326\" minx=\"-170\" miny=\"-80\" maxx=\"170\" maxy=\"80\"/></Layer>"
                + "<Layer><Name>rivers</Name><Title>Rivers</Title>"
                + "<LatLonBoundingBox minx=\"-100\" miny=\"-50\" maxx=\"100\" maxy=\"50\"/>"
                + "<BoundingBox SRS=\"EPSG:4326\" minx=\"-100\" miny=\"-50\" maxx=\"100\" maxy=\"50\"/></Layer>"
                + "</Layer></Capability></WMT_MS_Capabilities>";
        // The context path matches the "/wms" path in baseUrl, so every request the client sends
        // lands in handle.
        server.createContext("/wms", this::handle);
        server.start();
    }

    /**
     * Each request type advertises baseUrl plus "?" as its GET endpoint, so the client's follow-up
     * requests reach this same server.
     */
    private String dcp() {
        return "<DCPType><HTTP><Get><OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\""
                + " xlink:href=\"" + baseUrl + "?\"/></Get></HTTP></DCPType>";
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw query keeps any percent-encoding, which is why later assertions accept both
        // encoded and plain forms.
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (queries) {
            queries.add(query);
        }
        byte[] body;
        String contentType;
        // Matching is by substring of the raw query, so the parameter must appear exactly as
        // "REQUEST=GetCapabilities", in that case.
        if (query != null && query.contains("REQUEST=GetCapabilities")) {
            body = capabilities.getBytes(StandardCharsets.UTF_8);
            contentType = "application/vnd.ogc.wms_xml";
        } else if (query != null && query.contains("REQUEST=GetMap")) {
            body = MAP_IMAGE;
            contentType = "image/png";
        } else {
            body = "<ServiceExceptionReport><ServiceException>bad request</ServiceException></ServiceExceptionReport>"
                    .getBytes(StandardCharsets.UTF_8);
            contentType = "application/vnd.ogc.se_xml";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The body length is known up front, so it is declared here and the body written at once;
        // closing the stream ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopWms() {
        server.stop(0);
    }

    @Test
    public void capabilitiesAndMapsComeFromTheCascadedService() {
        WMSClient client = new WMSClient(baseUrl, null, null);

        WMSCapabilities cap = client.getCapabilities("1.1.1");
        List<String> names = new ArrayList<>();
        for (WMSLayer layer : cap.layers) {
            names.add(layer.name);
        }
        // Both named child layers must be listed; the parent layer has a Title but no Name.
        assertTrue(names.toString(), names.contains("countries") && names.contains("rivers"));
        // The first SRS comes from the parent layer, which declares only EPSG:4326.
        assertEquals("EPSG:4326", cap.srss[0]);

        Map<String, String> request = new HashMap<>();
        request.put("LAYERS", "countries,rivers");
        request.put("BBOX", "-10,-5,10,5");
        request.put("WIDTH", "256");
        request.put("HEIGHT", "128");
        request.put("FORMAT", "image/png");
        request.put("SRS", "EPSG:4326");
        request.put("TRANSPARENT", "TRUE");
        byte[] image = client.getMap("1.1.1", new WMSMapParameter(request));
        assertArrayEquals(MAP_IMAGE, image);

        String getMap = null;
        // Keeps the last GetMap query seen; if none was recorded, getMap stays null and the
        // assertion below fails.
        for (String query : queries) {
            if (query.contains("REQUEST=GetMap")) {
                getMap = query;
            }
        }
        // Either form passes because the comma in the layer list may or may not be percent-encoded
        // as %2C.
        assertTrue(getMap, getMap.contains("LAYERS=countries%2Crivers") || getMap.contains("LAYERS=countries,rivers"));
        assertTrue(getMap, getMap.contains("WIDTH=256") && getMap.contains("HEIGHT=128"));
        // The colon likewise may be sent plain or as %3A.
        assertTrue(getMap, getMap.contains("SRS=EPSG:4326") || getMap.contains("SRS=EPSG%3A4326"));
    }

    /**
     * Minimal GetMap parameters for one layer; each call builds a new HashMap, so callers may
     * change it freely.
     */
    private static Map<String, String> mapRequest() {
        Map<String, String> request = new HashMap<>();
        request.put("LAYERS", "countries");
        request.put("BBOX", "-10,-5,10,5");
        request.put("WIDTH", "256");
        request.put("HEIGHT", "128");
        request.put("FORMAT", "image/png");
        request.put("SRS", "EPSG:4326");
        return request;
    }

    @Test
    public void aServiceUrlQueryWithASlashIsKeptAsAParameter() {
        Map<String, String> request = mapRequest();
        // The service URL already carries its own query whose value contains a slash.
        assertArrayEquals(MAP_IMAGE, new WMSClient(baseUrl + "?map=maps/world", null, null).getMap("1.1.1", new WMSMapParameter(request)));

        for (String query : queries) {
            // Every recorded request, capabilities included, must begin with that parameter
            // unchanged and then the client's own parameters.
            assertTrue(query, query.startsWith("map=maps/world&"));
        }
    }

    @Test
    public void anExceptionReportInsteadOfCapabilitiesIsAnError() {
        // The GetCapabilities answer becomes an exception report served with the capabilities
        // content type.
        capabilities = "<ServiceExceptionReport version=\"1.1.1\">"
                + "<ServiceException code=\"InvalidFormat\">not available</ServiceException></ServiceExceptionReport>";
        try {
            new WMSClient(baseUrl, null, null).getCapabilities("1.1.1");
            fail("a service exception report must not be read as capabilities");
        } catch (WMSServiceException expected) {
            // The exception message is the text of the ServiceException element.
            assertEquals("not available", expected.getMessage());
        }
    }

    @Test
    public void aSecondVersionFetchesItsOwnCapabilities() {
        WMSClient client = new WMSClient(baseUrl, null, null);
        Map<String, String> request = mapRequest();
        assertArrayEquals(MAP_IMAGE, client.getMap("1.1.1", new WMSMapParameter(request)));
        // With SRS removed, the assertion below requires the client to send SRS=EPSG:4326 in the
        // 1.0.0 request anyway.
        request.remove("SRS");
        assertArrayEquals(MAP_IMAGE, client.getMap("1.0.0", new WMSMapParameter(request)));
        assertTrue(queries.toString(), queries.get(queries.size() - 1).contains("SRS=EPSG:4326"));
    }

    @Test
    public void aLegendSldBodyIsSentEncoded() throws Exception {
        // Adds a GetLegendGraphic entry to the request list so the client has a legend endpoint.
        capabilities = capabilities.replace("</Request>", "<GetLegendGraphic><Format>image/png</Format>" + dcp() + "</GetLegendGraphic></Request>");
        // The ampersand and angle brackets must be percent-encoded in a query, so sending this
        // body raw fails the check.
        String sld = "<StyledLayerDescriptor><Name>a & b</Name></StyledLayerDescriptor>";
        Map<String, String> request = new HashMap<>();
        request.put("LAYERS", "countries");
        request.put("WIDTH", "20");
        request.put("HEIGHT", "20");
        request.put("FORMAT", "image/png");
        request.put("SLD_BODY", sld);
        new WMSClient(baseUrl, null, null).getLegendGraphic("1.1.1", new WMSMapParameter(request));
        String legend = queries.get(queries.size() - 1);
        // The expected form is URLEncoder's UTF-8 encoding with an ampersand on each side, so
        // SLD_BODY can be neither the first nor the last parameter.
        assertTrue(legend, legend.contains("&SLD_BODY=" + java.net.URLEncoder.encode(sld, "utf-8") + "&"));
    }

    @Test
    public void serviceKeywordsAreReadFromTheKeywordList() {
        // Inserts one keyword after the abstract; the client must read it into the service
        // description's keywords array.
        capabilities = capabilities.replace("</Abstract>", "</Abstract><KeywordList><Keyword>world</Keyword></KeywordList>");
        WMSCapabilities cap = new WMSClient(baseUrl, null, null).getCapabilities("1.1.1");
        assertArrayEquals(new String[] {"world"}, cap.serviceDescription.keywords);
    }
}
