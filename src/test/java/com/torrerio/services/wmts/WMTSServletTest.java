/*
 * Runs WMTS on the tiled world map against a test server shared by the class, started in a
 * temporary folder and closed at the end. Capabilities and tiles are each fetched in both KVP and
 * RESTful form, and both forms must give the same answer. The preview page and the error reply for
 * an unknown layer are checked too.
 */
package com.torrerio.services.wmts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.ogc.OGCServices;
import com.torrerio.services.tilesource.impl.TileFiles;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** WMTS on the map service of the MBTiles file (a 2-level pyramid, each tile of its own colour) in GoogleMapsCompatible. */
public class WMTSServletTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    /**
     * RESTful paths are appended after a slash; KVP queries after a question mark.
     */
    private static final String WMTS = "/services/map-world/wmts100";

    @BeforeClass
    public static void start() throws Exception {
        server = OGCServices.start(folder);
    }

    @AfterClass
    public static void stop() throws IOException {
        server.close();
    }

    /**
     * No status is checked here; each test checks what it needs.
     */
    private static TestServer.Response get(String path) throws IOException {
        return server.request("GET", path, null);
    }

    @Test
    public void capabilitiesByKvpAndRestful() throws Exception {
        for (String path : new String[] {WMTS + "?SERVICE=WMTS&REQUEST=GetCapabilities&VERSION=1.0.0",
                WMTS + "/1.0.0/WMTSCapabilities.xml"}) {
            String capabilities = get(path).text();
            assertTrue(capabilities, capabilities.contains("<ows:Identifier>world</ows:Identifier>"));
            assertTrue(capabilities, capabilities.contains("<TileMatrixSet>GoogleMapsCompatible_world</TileMatrixSet>"));
            // The tile template is absolute, built on the server URL, with the WMTS placeholders
            // left for clients to fill.
            assertTrue(capabilities, capabilities.contains("template=\"" + server.url(WMTS)
                    + "/world/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png\""));
        }
        // The schema is served under the endpoint, and its imports point back to the same endpoint
        // with absolute URLs.
        String schema = get(WMTS + "/wmts,1.0,wmtsGetCapabilities_response.xsd").text();
        assertTrue("the schema that the capabilities name is served, its imports on the interface too",
                schema.contains("schemaLocation=\"" + server.url(WMTS) + "/schemas,ows,1.1.0,owsAll.xsd\""));
    }

    @Test
    public void tileByKvpAndRestful() throws Exception {
        // Matrix 1 is a 2 x 2 grid, so row 0, col 1 is its top right tile; its centre pixel must
        // carry the colour of that tile.
        for (String path : new String[] {WMTS + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=world&STYLE=default"
                + "&TILEMATRIXSET=GoogleMapsCompatible_world&TILEMATRIX=1&TILEROW=0&TILECOL=1&FORMAT=image/png",
                WMTS + "/world/default/GoogleMapsCompatible_world/1/0/1.png"}) {
            TestServer.Response tile = get(path);
            assertEquals(tile.text(), "image/png", tile.header("Content-Type"));
            assertEquals("the top right tile of level 1", TileFiles.color(1, 1, 0).getRGB(),
                    ImageIO.read(new ByteArrayInputStream(tile.body)).getRGB(128, 128));
        }
    }

    @Test
    public void theMapPreviewOpens() throws Exception {
        TestServer.Response page = get(WMTS + ".ol3");
        assertTrue(page.header("Content-Type"), page.header("Content-Type").startsWith("text/html"));
        assertTrue(page.text(), page.text().contains("layer: 'world'"));
        assertTrue(page.text(), page.text().contains("matrixSet: 'GoogleMapsCompatible_world'"));
    }

    @Test
    public void aBadLayerAnswersTheExceptionReport() throws Exception {
        // Unlike the WMS reports, a bad WMTS layer is answered with status 400.
        TestServer.Response report = get(WMTS + "/nowhere/default/GoogleMapsCompatible_world/1/0/1.png");
        assertEquals(400, report.status);
        assertTrue(report.text(), report.text().contains("exceptionCode=\"InvalidParameterValue\" locator=\"Layer\""));
    }
}
