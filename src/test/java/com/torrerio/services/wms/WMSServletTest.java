/*
 * Runs the WMS endpoints end to end against one test server, which is started for the whole class
 * in a temporary folder and closed after the last test. Each test builds a request URL from the
 * endpoint path, with the version suffix and optionally a map name, and checks either the returned
 * text or the decoded PNG. Pixel checks map the bounding box onto the image size to land on a
 * known region or city. Capabilities, GetMap, GetFeatureInfo, legends, schemas, the REST listing
 * and the exception report are all covered.
 */
package com.torrerio.services.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.ogc.OGCServices;
import com.torrerio.services.tilesource.impl.TileFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WMS 1.1.1 and 1.3.0 on the map service of the shapefiles: regions 北京 (0,0)-(10,10) and 上海 (20,0)-(30,10), and cities;
 * and on the map service of the MBTiles file.
 */
public class WMSServletTest {
    /**
     * The class rule creates the folder before start runs and deletes it after stop, so every test
     * shares one server and its files.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    /**
     * Tests append 111 or 130, and optionally /china, to reach that version's endpoint and one map
     * within it.
     */
    private static final String WMS = "/services/map-china/wms";

    @BeforeClass
    public static void start() throws Exception {
        server = OGCServices.start(folder);
    }

    @AfterClass
    public static void stop() throws IOException {
        server.close();
    }

    /**
     * Any status other than 200 fails the test, with the response body as the message, so a
     * service exception is shown in full.
     */
    private static String get(String path) throws IOException {
        TestServer.Response response = server.request("GET", path, null);
        assertEquals(response.text(), 200, response.status);
        return response.text();
    }

    /**
     * Only the content type is checked, not the status; the body text is the failure message so a
     * non-image reply shows its report, and ImageIO.read returns null for bytes it cannot decode.
     */
    private static BufferedImage image(String path) throws IOException {
        TestServer.Response response = server.request("GET", path, null);
        assertTrue(response.text(), response.header("Content-Type").startsWith("image/png"));
        return ImageIO.read(new ByteArrayInputStream(response.body));
    }

    @Test
    public void capabilitiesOfBothVersionsCarryTheServiceConfigAndTheMaps() throws Exception {
        String v111 = get(WMS + "111?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetCapabilities");
        assertTrue(v111, v111.contains("<WMT_MS_Capabilities version=\"1.1.1\">"));
        assertTrue(v111, v111.contains("<Fees>none</Fees>"));
        assertTrue(v111, v111.contains("<Name>china</Name>"));
        String v130 = get(WMS + "130/china?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetCapabilities");
        assertTrue(v130, v130.contains("<Name>regions@china</Name>"));
        assertTrue(v130, v130.contains("<Name>cities@china</Name>"));
        assertTrue("cities.prj names no authority", v130.contains("<CRS>EPSG:4326</CRS>"));
    }

    @Test
    public void getMapOfTheMapsLayerDrawsAllItsLayers() throws Exception {
        // The 40 degree box on 80 pixels gives 2 pixels per degree: pixel (16,76) is lon 8, lat 40
        // - 76/2 = 2, inside 北京, and (70,10) is lon 35, lat 35. The mask drops the alpha byte
        // before comparing.
        BufferedImage map = image(WMS + "111?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&LAYERS=china&STYLES=&SRS=EPSG:4326"
                + "&BBOX=0,0,40,40&WIDTH=80&HEIGHT=80&FORMAT=image/png");
        assertEquals("北京 is filled", 0x808080, map.getRGB(16, 76) & 0xFFFFFF);
        assertTrue("塔 is marked", (map.getRGB(70, 10) & 0xFFFFFF) != 0xFFFFFF);
    }

    @Test
    public void getMapWithCrsAloneDrawsTheRequestedLayer() throws Exception {
        String request = "?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&STYLES=&CRS=EPSG:4326&BBOX=0,0,40,40&WIDTH=80&HEIGHT=80&FORMAT=image/png&LAYERS=";
        BufferedImage regions = image(WMS + "130/china" + request + "regions@china");
        assertEquals("北京 is filled", 0x808080, regions.getRGB(16, 76) & 0xFFFFFF);
        // Pixel (40,40) is lon 20, lat 20, outside both regions, so it keeps the white background.
        assertEquals(0xFFFFFF, regions.getRGB(40, 40) & 0xFFFFFF);
        BufferedImage cities = image(WMS + "130/china" + request + "cities@china");
        // The same 北京 pixel stays white when only the cities layer is asked for.
        assertEquals("only the cities are drawn", 0xFFFFFF, cities.getRGB(16, 76) & 0xFFFFFF);
    }

    @Test
    public void getMapOnTheTileMapAnswersTheFilesTile() throws Exception {
        String capabilities = get("/services/map-world/wms130?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetCapabilities");
        assertTrue(capabilities, capabilities.contains("<Name>world</Name>"));
        // In EPSG:3857 this box is the north-east quarter of the world, which at level 1 is the
        // tile at x 1, y 0 counted from the top; pixel (128,128) is its centre.
        BufferedImage tile = image("/services/map-world/wms130?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&LAYERS=world&STYLES="
                + "&CRS=EPSG:3857&BBOX=0,0,20037508.342789244,20037508.342789244&WIDTH=256&HEIGHT=256&FORMAT=image/png");
        assertEquals("the level-1 tile x 1, y 0", TileFiles.color(1, 1, 0).getRGB(), tile.getRGB(128, 128));
    }

    @Test
    public void getFeatureInfoOnTheTileMapAnswersItsRefusal() throws Exception {
        // The refusal comes back as an exception report in a 200 reply, since get fails on any
        // other status.
        String report = get("/services/map-world/wms130?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetFeatureInfo&LAYERS=world"
                + "&QUERY_LAYERS=world&STYLES=&CRS=EPSG:3857&BBOX=0,0,20037508.342789244,20037508.342789244&WIDTH=256"
                + "&HEIGHT=256&I=50&J=70&INFO_FORMAT=text/xml");
        assertTrue(report, report.contains("<ServiceException>Tiledmapprovider findnearest notsupported</ServiceException>"));
    }

    @Test
    public void getFeatureInfoAnswersTheFeatureUnderThePoint() throws Exception {
        // X=50 is lon 25 and Y=70 is lat 40 - 35 = 5, inside 上海 (20,0)-(30,10) and outside 北京.
        String info = get(WMS + "111/china?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetFeatureInfo&LAYERS=regions@china"
                + "&QUERY_LAYERS=regions@china&STYLES=&SRS=EPSG:4326&BBOX=0,0,40,40&WIDTH=80&HEIGHT=80&X=50&Y=70"
                + "&INFO_FORMAT=text/xml");
        assertTrue(info, info.contains("上海"));
        assertTrue(info, !info.contains("北京"));
        // In 1.3.0 the EPSG:4326 box is lat,lon: lat 0..20 over 40 rows and lon 0..40 over 80
        // columns, both 2 pixels per degree, so I=50 is lon 25 and J=30 is lat 20 - 15 = 5.
        String v130 = get(WMS + "130/china?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetFeatureInfo&LAYERS=cities@china"
                + "&QUERY_LAYERS=cities@china&STYLES=&CRS=EPSG:4326&BBOX=0,0,20,40&WIDTH=80&HEIGHT=40&I=50&J=30"
                + "&INFO_FORMAT=text/xml");
        assertTrue("lat/lon: the pixel is at 外滩 (25,5)\n" + v130, v130.contains("外滩"));
    }

    @Test
    public void legendAndSchemasAreServed() throws Exception {
        BufferedImage legend = image(WMS + "111/china?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetLegendGraphic&LAYER=china&FORMAT=image/png");
        assertEquals(16, legend.getWidth());
        BufferedImage regions = image(WMS + "130/china?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetLegendGraphic&LAYER=regions@china&FORMAT=image/png");
        // The centre of the 16 pixel legend holds the regions' fill.
        assertEquals("the regions' fill", 0x808080, regions.getRGB(8, 8) & 0xFFFFFF);
        // The file parameter names the schema as comma-separated parts: standard, version and file
        // name.
        String dtd = get(WMS + "111?request=getdtd&file=wms,1.1.1,capabilities_1_1_1.dtd");
        assertTrue(dtd, dtd.contains("<!ELEMENT WMT_MS_Capabilities"));
        String xsd = get(WMS + "130?request=getdtd&file=wms,1.3.0,capabilities_1_3_0.xsd");
        assertTrue(xsd, xsd.contains("targetNamespace=\"http://www.opengis.net/wms\""));
    }

    @Test
    public void restListsTheMapsAndOpensThePreview() throws Exception {
        String maps = get(WMS + "111.json");
        // The listed map URL is the absolute server address plus the endpoint and map name.
        assertTrue(maps, maps.contains("\"mapName\":\"china\",\"url\":\"" + server.url(WMS) + "111/china\""));
        String page = get(WMS + "111/china.ol3");
        assertTrue(page, page.contains("var subLayers = [\"regions@china\",\"cities@china\"]"));
        assertTrue(page, page.contains("var extent = [0.0,0.0,35.0,35.0]"));
    }

    @Test
    public void anUnknownLayerAnswersTheExceptionReport() throws Exception {
        // An unknown layer is answered with a 200 carrying a LayerNotDefined report located at
        // getMap.
        String report = get(WMS + "130?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&LAYERS=nowhere&STYLES=&CRS=EPSG:4326"
                + "&BBOX=0,0,40,40&WIDTH=80&HEIGHT=80&FORMAT=image/png");
        assertTrue(report, report.contains("<ServiceException code=\"LayerNotDefined\" locator=\"getMap\">"));
    }

    @Test
    public void aVersionWithOtherSeparatorsGetsTheCapabilitiesOfTheDefaultVersion() throws Exception {
        // A version string that does not parse as dotted numbers still gets 1.3.0 capabilities.
        String capabilities = get(WMS + "130?SERVICE=WMS&VERSION=1-3-0&REQUEST=GetCapabilities");
        assertTrue(capabilities, capabilities.contains("<WMS_Capabilities version=\"1.3.0\""));
    }
}
