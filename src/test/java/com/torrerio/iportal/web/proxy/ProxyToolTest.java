/*
 * Drives ProxyTool through requests built from a dynamic proxy. One test checks the target address
 * built from a proxied request URI. The other checks that a WMS GetMap request is marked as a tile
 * image request and a GetCapabilities request is not, with the mark stored as a request attribute
 * in both cases.
 */
package com.torrerio.iportal.web.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The proxied address and the tile marking that ProxyServlet takes from ProxyTool for a
 * registered service.
 */
public class ProxyToolTest {

    /**
     * Answers only getMethod, getRequestURI, getQueryString, getAttribute and setAttribute,
     * keeping attributes in a map so a value set by the code under test can be read back. Any
     * other method throws UnsupportedOperationException with its name, so an unplanned call fails
     * loudly. A ServiceInfo of the given type is stored as serviceInfo only when type is not null.
     */
    private static HttpServletRequest request(String method, String uri, String query, SourceType type) {
        Map<String, Object> attributes = new HashMap<>();
        if (type != null) {
            ServiceInfo serviceInfo = new ServiceInfo();
            serviceInfo.type = type;
            attributes.put("serviceInfo", serviceInfo);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(ProxyToolTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "getMethod":
                        return method;
                    case "getRequestURI":
                        return uri;
                    case "getQueryString":
                        return query;
                    case "getAttribute":
                        return attributes.get(args[0]);
                    case "setAttribute":
                        attributes.put((String) args[0], args[1]);
                        return null;
                    default:
                        throw new UnsupportedOperationException(m.getName());
                    }
                });
    }

    @Test
    public void targetUrlDropsProxyPrefixesAndCarriesTheServiceToken() {
        ProxyTool tool = new ProxyTool();
        tool.setProxyRootUrlPostfix("portalproxy");
        HttpServletRequest rest = request("GET", "/portalproxy/abc/rest/maps/World/tileImage.png", null, SourceType.MAP);
        // With postfix portalproxy and prefix /abc, the URI
        // /portalproxy/abc/rest/maps/World/tileImage.png keeps only /rest/maps/World/tileImage.png
        // after the host. The query gets proxyIdentify=abc, followed by the service's token=T1.
        assertEquals("http://gis.local:8090/rest/maps/World/tileImage.png?proxyIdentify=abc&token=T1",
                tool.buildTargetUrl(rest, "http", "gis.local:8090", "/abc", "token=T1"));

        // OGC services get no proxyIdentify parameter.
        HttpServletRequest wmts = request("GET", "/portalproxy/abc/wmts", null, SourceType.WMTS);
        // With no query and a null token, the address has no question mark at all.
        assertEquals("https://gis.local/wmts", tool.buildTargetUrl(wmts, "https", "gis.local", "/abc", null));
    }

    @Test
    public void tileRequestsAreMarkedForTheSpatialCheckAndTheEtagCache() {
        HttpServletRequest getMap = request("GET", "/portalproxy/abc/wms", "SERVICE=WMS&REQUEST=GetMap", SourceType.WMS);
        assertTrue(ProxyTool.markTileImageRequest(getMap, SourceType.WMS));
        assertEquals(Boolean.TRUE, getMap.getAttribute("isTileImageRequest"));

        HttpServletRequest capabilities = request("GET", "/portalproxy/abc/wms", "REQUEST=GetCapabilities", SourceType.WMS);
        assertFalse(ProxyTool.markTileImageRequest(capabilities, SourceType.WMS));
        // The attribute is set to FALSE rather than left unset.
        assertEquals(Boolean.FALSE, capabilities.getAttribute("isTileImageRequest"));
    }
}
