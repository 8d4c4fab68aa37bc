/*
 * Checks the WMTS request handling without a server. A KVP GetTile query is turned into the
 * RESTful tile path by the request wrapper, in strict and lenient verify modes, and a missing
 * parameter becomes an OWS exception. The capabilities builder is then run on a proxied map and
 * its DOM is serialized to text for checks. Both the servlet request and the map are dynamic
 * proxies that answer only the few methods named in their switches.
 */
package com.torrerio.services.wmts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;

public class WMTSRequestTest {

    /**
     * Only the query string, URI and URL are answered; every other call on the request gets null.
     */
    private static HttpServletRequest request(final String query) {
        return (HttpServletRequest) Proxy.newProxyInstance(WMTSRequestTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getQueryString":
                            return query;
                        case "getRequestURI":
                            return "/iserver/services/map-world/wmts";
                        case "getRequestURL":
                            return new StringBuffer("http://localhost:8090/iserver/services/map-world/wmts");
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void getTileKvpBecomesRestfulTilePath() {
        // The path is built as layer/style/tilematrixset/tilematrix/tilerow/tilecol with an
        // extension from the format, so matrix 3, row 2, col 5 and image%2Fpng give /3/2/5.png.
        WMTSKVPRequestWrapper wrapper = new WMTSKVPRequestWrapper(request("service=WMTS&request=GetTile&version=1.0.0"
                + "&layer=World&style=default&tilematrixset=GoogleMapsCompatible_World&tilematrix=3&tilerow=2&tilecol=5"
                + "&format=image%2Fpng"), VerifyMode.STANDARD);
        assertEquals("/iserver/services/map-world/wmts/World/default/GoogleMapsCompatible_World/3/2/5.png",
                wrapper.getRequestURI());
    }

    @Test
    public void missingTileRowIsReportedAsOwsException() {
        try {
            // With tilerow left out, the constructor itself throws in STANDARD mode.
            new WMTSKVPRequestWrapper(request("service=WMTS&request=GetTile&layer=World&style=default"
                    + "&tilematrixset=S&tilematrix=3&tilecol=5&format=image/png"), VerifyMode.STANDARD);
            fail("TileRow is required");
        } catch (WMTSServiceException e) {
            assertEquals(WMTSExceptionCodeValue.MissingParameterValue, e.getExceptionCode());
            assertEquals("TileRow", e.getLocator());
            // The exception is rendered as an OWS report carrying its code and locator.
            String report = WMTSExceptionUtils.toExceptionReport(e);
            assertTrue(report, report.contains("exceptionCode=\"MissingParameterValue\" locator=\"TileRow\""));
        }
    }

    @Test
    public void lenientModeFillsStyleAndFormatDefaults() {
        // In DEFAULT mode the missing style and format become default and .png.
        WMTSKVPRequestWrapper wrapper = new WMTSKVPRequestWrapper(request("service=WMTS&request=GetTile&layer=World"
                + "&tilematrixset=S&tilematrix=0&tilerow=0&tilecol=0"), VerifyMode.DEFAULT);
        assertTrue(wrapper.getRequestURI(), wrapper.getRequestURI().endsWith("/World/default/S/0/0/0.png"));
    }

    @Test
    public void capabilitiesListLayerAndWellKnownTileMatrixSet() throws Exception {
        final MapParameter parameter = new MapParameter();
        parameter.name = "World";
        parameter.bounds = new Rectangle2D(-180, -90, 180, 90);
        parameter.viewBounds = new Rectangle2D(-180, -90, 180, 90);
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.scale = 1.0 / 500000000;
        parameter.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        // Each parameter getter builds a new MapParameter from the one above. Methods returning a
        // primitive boolean get FALSE, because a proxy returning null for a primitive return type
        // throws NullPointerException.
        Map map = (Map) Proxy.newProxyInstance(WMTSRequestTest.class.getClassLoader(), new Class<?>[] { Map.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMapNames":
                            return Collections.singletonList("World");
                        case "getDefaultMapParameter":
                        case "getMapParameter":
                            return new MapParameter(parameter);
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        WMTSConfig config = new WMTSConfig();
        config.identification = new ServiceIdentification();
        config.provider = new ServiceProvider();
        // Only the GlobalCRS84Scale set is configured, so the capabilities must name it.
        config.tileMatrixSets = new TileMatrixSet[] { new TileMatrixSet("GlobalCRS84Scale") };
        Document doc = new WMTSGetCapabilities(map, config, "http://localhost:8090/iserver/services/map-world/wmts").getDoc();
        StringWriter xml = new StringWriter();
        // An identity transformer serializes the DOM so plain substring checks can run on it.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
        String text = xml.toString();
        assertTrue(text, text.contains("Capabilities"));
        assertTrue(text, text.contains(">World<"));
        assertTrue(text, text.contains("GlobalCRS84Scale"));
        assertTrue(text, text.contains("TileMatrix"));
    }
}
