/*
 * Runs WFSRequestProcessorImpl directly, without a servlet. Each execute call turns alternating
 * key and value strings into a proxy request, gives the processor a proxy response that captures
 * the body and the HTTP status, builds a config with a service description, and returns the body.
 * A proxy Data serves one point dataset, World:Cities. Its getFeature answers any id with one
 * feature named Lisbon that carries the requested id. The tests cover capabilities,
 * DescribeFeatureType, the GetFeatureById stored query, exception reports with their status, and a
 * feature that has no geometry.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.wfs.WFSConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * WFS 2.0 through WFSRequestProcessorImpl, with one point dataset World:Cities served by an in-memory Data.
 */
public class WFSRequestProcessorImplTest {

    /**
     * Holds the status from the most recent execute: it is cleared at the start of each call, and
     * a test reads it after the call returns.
     */
    private final Map<String, Object> responseState = new HashMap<String, Object>();

    private static Data data() {
        DatasourceInfo datasource = new DatasourceInfo();
        datasource.name = "World";
        DatasetInfo dataset = new DatasetInfo();
        dataset.name = "Cities";
        dataset.dataSourceName = "World";
        dataset.type = DatasetType.POINT;
        dataset.prjCoordSys = new PrjCoordSys();
        dataset.prjCoordSys.epsgCode = 4326;
        FieldInfo field = new FieldInfo();
        field.name = "NAME";
        field.type = FieldType.TEXT;
        return (Data) Proxy.newProxyInstance(Data.class.getClassLoader(), new Class<?>[] {Data.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getDatasourceInfos":
                    return Collections.singletonList(datasource);
                case "getDatasetInfos":
                    return Collections.singletonList(dataset);
                case "getDatasetInfo":
                    // Only World and Cities are found, so any other type name, such as
                    // World:Rivers, gets null.
                    return "World".equals(a[0]) && "Cities".equals(a[1]) ? dataset : null;
                case "getFieldInfos":
                    return Collections.singletonList(field);
                case "getFeature":
                    // getFeature(datasource, dataset, int[] ids, fields)
                    Feature feature = new Feature();
                    // The id is the first entry of the requested ids array, so a request for
                    // World.Cities.7 gets 7 back and writes it as gml:id.
                    feature.setID(((int[]) a[2])[0]);
                    feature.fieldNames = new String[] {"NAME"};
                    feature.fieldValues = new String[] {"Lisbon"};
                    feature.geometry = new Geometry();
                    feature.geometry.type = GeometryType.POINT;
                    // The point's x and y come out as "-9.14 38.72" in gml:pos.
                    feature.geometry.points = new Point2D[] {new Point2D(-9.14, 38.72)};
                    return Collections.singletonList(feature);
                default:
                    return null;
            }
        });
    }

    private String execute(String... keyValues) {
        return execute(data(), keyValues);
    }

    private String execute(Data data, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // keyValues must hold an even number of strings: with an odd count, the last key reads
        // past the end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Parameter names keep the caller's case; the capabilities test sends lowercase "service"
        // and "request" and expects them to be accepted.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameterNames":
                            return Collections.enumeration(params.keySet());
                        case "getParameter":
                            return params.get(a[0]);
                        case "getMethod":
                            return "GET";
                        case "getRequestURL":
                            return new StringBuffer("http://localhost:8090/iserver/services/data-World/wfs200");
                        default:
                            return null;
                    }
                });
        StringWriter body = new StringWriter();
        responseState.clear();
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                    if ("getWriter".equals(m.getName())) {
                        return new PrintWriter(body);
                    }
                    if ("setStatus".equals(m.getName())) {
                        // The status is stored as a boxed Integer, so assertEquals(400, ...)
                        // compares it as an object.
                        responseState.put("status", a[0]);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        WFSConfig config = new WFSConfig();
        config.serviceDescription = new ServiceDescription();
        config.serviceDescription.title = "World cities";
        config.serviceDescription.serviceAbstract = "Cities of the world";
        config.serviceDescription.keywords = new String[] {"cities"};
        // The processor gets its Data in a list of Object, and setConfig must run before execute.
        WFSRequestProcessorImpl processor = new WFSRequestProcessorImpl(Arrays.<Object>asList(data));
        processor.setConfig(config);
        processor.execute(request, response);
        return body.toString();
    }

    @Test
    public void capabilitiesAndDescribeFeatureTypeComeFromTheServiceAndItsDatasets() {
        String capabilities = execute("service", "WFS", "request", "GetCapabilities");
        assertTrue(capabilities, capabilities.contains("WFS_Capabilities"));
        assertTrue(capabilities, capabilities.contains(">World cities<"));
        assertTrue(capabilities, capabilities.contains("name=\"GetFeature\""));
        assertTrue(capabilities, capabilities.contains("World:Cities<"));
        // EPSG 4326 from the dataset's projection is expected in URN form.
        assertTrue(capabilities, capabilities.contains("urn:ogc:def:crs:EPSG::4326"));

        // TYPENAME is datasource:dataset, which selects the one dataset that the proxy finds.
        String schema = execute("SERVICE", "WFS", "VERSION", "2.0.0", "REQUEST", "DescribeFeatureType", "TYPENAME",
                "World:Cities");
        assertTrue(schema, schema.contains("<xs:complexType name=\"CitiesType\">"));
        assertTrue(schema, schema.contains("name=\"NAME\""));
        assertTrue(schema, schema.contains("type=\"gml:PointPropertyType\""));
        assertTrue(schema, schema.contains("substitutionGroup=\"gml:AbstractFeature\""));
    }

    @Test
    public void getFeatureByIdStoredQueryWritesGml32() {
        // The ID has the form datasource.dataset.featureId, and 7 is what reaches getFeature.
        String collection = execute("SERVICE", "WFS", "VERSION", "2.0.0", "REQUEST", "GetFeature", "STOREDQUERY_ID",
                "urn:ogc:def:query:OGC-WFS::GetFeatureById", "ID", "World.Cities.7");
        assertTrue(collection, collection.contains("numberReturned=\"1\""));
        assertTrue(collection, collection.contains("gml:id=\"World.Cities.7\""));
        assertTrue(collection, collection.contains("<World:NAME>Lisbon</World:NAME>"));
        assertTrue(collection, collection.contains("<gml:pos>-9.14 38.72</gml:pos>"));
    }

    @Test
    public void invalidRequestsGetAnOwsExceptionReport() {
        String report = execute("SERVICE", "WFS", "VERSION", "2.0.0", "REQUEST", "GetMap");
        assertTrue(report, report.contains("ExceptionReport"));
        assertTrue(report, report.contains("exceptionCode=\"OperationNotSupported\""));
        // Besides the report body, an unsupported operation sets HTTP status 400.
        assertEquals(400, responseState.get("status"));

        // An unknown type name is expected to produce InvalidParameterValue, with the operation
        // name as the locator.
        report = execute("SERVICE", "WFS", "VERSION", "2.0.0", "REQUEST", "DescribeFeatureType", "TYPENAME",
                "World:Rivers");
        assertTrue(report, report.contains("exceptionCode=\"InvalidParameterValue\""));
        assertTrue(report, report.contains("locator=\"DescribeFeatureType\""));
    }

    @Test
    public void getFeatureByIdAnswersAFeatureWithoutGeometry() {
        Data cities = data();
        // The wrapper forwards every call to cities by reflection and clears the geometry only on
        // the feature that getFeature returns.
        Data withoutGeometry = (Data) Proxy.newProxyInstance(Data.class.getClassLoader(), new Class<?>[] {Data.class},
                (p, m, a) -> {
                    Object result = m.invoke(cities, a);
                    if ("getFeature".equals(m.getName())) {
                        ((Feature) ((List<?>) result).get(0)).geometry = null;
                    }
                    return result;
                });
        String collection = execute(withoutGeometry, "SERVICE", "WFS", "VERSION", "2.0.0", "REQUEST", "GetFeature",
                "STOREDQUERY_ID", "urn:ogc:def:query:OGC-WFS::GetFeatureById", "ID", "World.Cities.7");
        assertTrue(collection, collection.contains("numberReturned=\"1\""));
        assertTrue(collection, collection.contains("<World:NAME>Lisbon</World:NAME>"));
        // A feature with no geometry still counts and keeps its NAME, but no gml:pos is written.
        assertTrue(collection, !collection.contains("<gml:pos>"));
    }
}
