/*
 * Starts one test server for the whole class with OGCServices.start and closes it after the last
 * test. Each test sends WFS 1.0.0 GetFeature requests to the wfs100 endpoint or WFS 2.0.0 requests
 * to the wfs200 endpoint of the data-china service. The tests check the returned GML by counting
 * feature elements or reading the numberReturned attribute, and by looking for NAME values. The
 * data has two regions and three cities, and the tests select from them by type name, feature id,
 * bounding box, attribute filter, spatial filter and paging.
 */
package com.torrerio.services.wfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.ogc.OGCServices;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** WFS 1.0.0 and 2.0 GetFeature on the data service of the shapefiles: regions 北京 and 上海, cities 天安门, 外滩 and 塔. */
public class WFSGetFeatureTest {
    /**
     * A class rule keeps the folder alive as long as the shared server that is started in it.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = OGCServices.start(folder);
    }

    @AfterClass
    public static void stop() throws IOException {
        server.close();
    }

    /**
     * Fails the test when the status is not 200, using the body as the failure message, and
     * otherwise returns the body so that later asserts can print it.
     */
    private static String get(String query) throws IOException {
        TestServer.Response response = server.request("GET", "/services/data-china/" + query, null);
        assertEquals(response.text(), 200, response.status);
        return response.text();
    }

    @Test
    public void wfs100ByTypeNameAndByFeatureId() throws Exception {
        String all = get("wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=china:regions");
        // WFS 1.0.0 wraps each feature in one featureMember element, so 2 matches mean both
        // regions came back.
        assertEquals(all, 2, StringUtils.countMatches(all, "<gml:featureMember>"));
        assertTrue(all, all.contains("<china:NAME>北京</china:NAME>") && all.contains("<china:NAME>上海</china:NAME>"));
        // FEATUREID names the feature as namespace.type.number and needs no TYPENAME.
        String one = get("wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&FEATUREID=china.regions.2");
        assertEquals(one, 1, StringUtils.countMatches(one, "<gml:featureMember>"));
        assertTrue(one, one.contains("<china:regions fid=\"china.regions.2\">"));
    }

    @Test
    public void wfs200ByTypeNamesAndByResourceId() throws Exception {
        String all = get("wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature&TYPENAMES=china:cities");
        // WFS 2.0 reports the feature count in the numberReturned attribute, so the tests check
        // that attribute instead of counting elements.
        assertTrue(all, all.contains("numberReturned=\"3\""));
        String one = get("wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature&TYPENAMES=china:cities&RESOURCEID=china.cities.2");
        assertTrue(one, one.contains("numberReturned=\"1\""));
        assertTrue(one, one.contains("<china:NAME>外滩</china:NAME>"));
    }

    @Test
    public void wfs200ByBboxAndByFilter() throws Exception {
        String query = "wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature&TYPENAMES=china:cities&";
        // The box from x 20 to 30 and y 0 to 10 holds exactly one of the three cities.
        String inBox = get(query + "BBOX=20,0,30,10");
        assertTrue(inBox, inBox.contains("numberReturned=\"1\"") && inBox.contains("<china:NAME>外滩</china:NAME>"));
        // The filter is URL-encoded as UTF-8 so that the non-ASCII literal survives in the query
        // string.
        String equal = get(query + "FILTER=" + URLEncoder.encode("<fes:Filter xmlns:fes=\"http://www.opengis.net/fes/2.0\">"
                + "<fes:PropertyIsEqualTo><fes:ValueReference>NAME</fes:ValueReference><fes:Literal>塔</fes:Literal>"
                + "</fes:PropertyIsEqualTo></fes:Filter>", StandardCharsets.UTF_8));
        assertTrue(equal, equal.contains("numberReturned=\"1\"") && equal.contains("<china:NAME>塔</china:NAME>"));
        // The same query is sent as an XML POST body, and the trailing name and value pair sets
        // the Content-Type header; the only match expected is the city whose POP is above 100.
        TestServer.Response posted = server.request("POST", "/services/data-china/wfs200", "<wfs:GetFeature service=\"WFS\" "
                + "version=\"2.0.0\" xmlns:wfs=\"http://www.opengis.net/wfs/2.0\" xmlns:fes=\"http://www.opengis.net/fes/2.0\">"
                + "<wfs:Query typeNames=\"china:cities\"><fes:Filter><fes:PropertyIsGreaterThan><fes:ValueReference>POP</fes:ValueReference>"
                + "<fes:Literal>100</fes:Literal></fes:PropertyIsGreaterThan></fes:Filter></wfs:Query></wfs:GetFeature>",
                "Content-Type", "text/xml");
        assertTrue(posted.text(), posted.text().contains("numberReturned=\"1\"") && posted.text().contains("天安门"));
    }

    @Test
    public void wfs100PolygonFilterSelectsTheCitiesInside() throws Exception {
        // The square ring from 0,0 to 10,10 is closed by repeating its first point as its last
        // point.
        String inside = get("wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=china:cities&FILTER="
                + URLEncoder.encode("<Filter xmlns:gml=\"http://www.opengis.net/gml\"><Intersects><PropertyName>the_geom</PropertyName>"
                + "<gml:Polygon><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>0,0 0,10 10,10 10,0 0,0</gml:coordinates>"
                + "</gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></Intersects></Filter>", StandardCharsets.UTF_8));
        assertEquals(inside, 1, StringUtils.countMatches(inside, "<gml:featureMember>"));
        assertTrue(inside, inside.contains("<china:NAME>天安门</china:NAME>"));
    }

    @Test
    public void wfs200CountAndStartIndexSpanTheTypeNames() throws Exception {
        String query = "wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature&TYPENAMES=china:regions,china:cities&";
        // Two type names give five features in all, two regions and three cities, and COUNT=2 cuts
        // that to 2.
        String two = get(query + "COUNT=2");
        assertTrue(two, two.contains("numberReturned=\"2\""));
        // With regions first, zero-based index 3 is the second city, china.cities.2, which matches
        // the earlier test that found 外滩 under that id.
        String fourth = get(query + "COUNT=1&STARTINDEX=3");
        assertTrue(fourth, fourth.contains("numberReturned=\"1\"") && fourth.contains("<china:NAME>外滩</china:NAME>"));
    }

    @Test
    public void wfs200ResourceIdOnlySelectsFromItsOwnType() throws Exception {
        // china.regions.2 also exists, so the absence of 上海 shows that the id is matched against
        // its full type-qualified name and not only its number.
        String one = get("wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature&TYPENAMES=china:regions,china:cities"
                + "&RESOURCEID=china.cities.2");
        assertTrue(one, one.contains("numberReturned=\"1\""));
        assertTrue(one, one.contains("<china:NAME>外滩</china:NAME>") && !one.contains("上海"));
    }
}
