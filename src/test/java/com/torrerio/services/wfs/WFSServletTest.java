/*
 * Runs WFSServlet.service end to end with stubs only, and checks that the WFS version in its
 * WFSConfig picks the output. An InterfaceContext stub hands the servlet a proxy Data holding one
 * point dataset and the per-call config. Dynamic proxies stand in for the HTTP request, which
 * carries a GET GetCapabilities, and for the response, whose writer feeds a StringWriter. The test
 * runs this once for 1.0.0 and once for 2.0.0 and expects each document to name its version and
 * World:Cities.
 */
package com.torrerio.services.wfs;

import static org.junit.Assert.assertTrue;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * WFSServlet as an interface: its WFSConfig version picks the WFS 1.0.0 or 2.0 processor, which answers
 * GetCapabilities over an in-memory Data with one point dataset World:Cities.
 */
public class WFSServletTest {

    private static Data data() {
        DatasourceInfo datasource = new DatasourceInfo();
        datasource.name = "World";
        DatasetInfo dataset = new DatasetInfo();
        dataset.name = "Cities";
        dataset.dataSourceName = "World";
        dataset.type = DatasetType.POINT;
        dataset.prjCoordSys = new PrjCoordSys();
        dataset.prjCoordSys.epsgCode = 4326;
        dataset.bounds = new Rectangle2D(-180, -90, 180, 90);
        FieldInfo field = new FieldInfo();
        field.name = "NAME";
        field.type = FieldType.TEXT;
        // The handler dispatches on the method name alone and ignores the arguments, so
        // getDatasetInfo returns Cities for any name, and every other Data method returns null.
        return (Data) Proxy.newProxyInstance(Data.class.getClassLoader(), new Class<?>[] {Data.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getDatasourceInfos":
                    return Collections.singletonList(datasource);
                case "getDatasetInfos":
                    return Collections.singletonList(dataset);
                case "getDatasetInfo":
                    return dataset;
                case "getFieldInfos":
                    return Collections.singletonList(field);
                default:
                    return null;
            }
        });
    }

    /**
     * A new config and servlet are built on each call, so the two versions share no state.
     */
    private static String getCapabilities(String version) throws Exception {
        WFSConfig config = new WFSConfig();
        config.version = version;
        WFSServlet servlet = new WFSServlet();
        // getComponents ignores the requested class and returns a list holding one new Data each
        // time it is called.
        servlet.setInterfaceContext(new InterfaceContext() {
            @SuppressWarnings("unchecked")
            public <T> List<T> getComponents(Class<T> clz) {
                return (List<T>) Collections.singletonList(data());
            }

            public <T> T getConfig(Class<T> clz) {
                // cast throws ClassCastException if the servlet asks for a config class that the
                // WFSConfig is not an instance of.
                return clz.cast(config);
            }
        });
        // The LinkedHashMap keeps SERVICE before REQUEST in getParameterNames.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("SERVICE", "WFS");
        params.put("REQUEST", "GetCapabilities");
        // The request answers only the methods listed below, and any other request method returns
        // null; getQueryString repeats the same two parameters as the map.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(WFSServletTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameterNames":
                            return Collections.enumeration(params.keySet());
                        case "getQueryString":
                            return "SERVICE=WFS&REQUEST=GetCapabilities";
                        case "getContextPath":
                            return "/iserver";
                        case "getServletPath":
                            return "/services/data-World/wfs";
                        case "getParameter":
                            return params.get(a[0]);
                        case "getMethod":
                            return "GET";
                        case "getRequestURL":
                            return new StringBuffer("http://localhost:8090/iserver/services/data-World/wfs");
                        default:
                            return null;
                    }
                });
        StringWriter body = new StringWriter();
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
                WFSServletTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                    if ("getWriter".equals(m.getName())) {
                        return new PrintWriter(body);
                    }
                    // Methods that return a primitive boolean get false, because a null returned
                    // for a primitive return type makes the proxy throw; all other methods get
                    // null.
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // A PrintWriter over a StringWriter adds no buffer, so the body can be read without a
        // flush.
        servlet.service(request, response);
        return body.toString();
    }

    @Test
    public void theConfiguredVersionPicksTheProcessorThatAnswersGetCapabilities() throws Exception {
        // Both versions are checked for the same three markers: the root element, the version
        // attribute and the dataset name.
        String wfs100 = getCapabilities("1.0.0");
        assertTrue(wfs100, wfs100.contains("WFS_Capabilities"));
        assertTrue(wfs100, wfs100.contains("version=\"1.0.0\""));
        assertTrue(wfs100, wfs100.contains("World:Cities"));

        String wfs200 = getCapabilities("2.0.0");
        assertTrue(wfs200, wfs200.contains("WFS_Capabilities"));
        assertTrue(wfs200, wfs200.contains("version=\"2.0.0\""));
        assertTrue(wfs200, wfs200.contains("World:Cities"));
    }
}
