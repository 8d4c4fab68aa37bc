/*
 * Tests DefaultWFSXMLEncoder for WFS 1.0.0, whose encode method picks its output by argument type:
 * a WFSCapabilities gives a capabilities document, a FeatureType array gives an XSD schema, and an
 * OGCException array gives a ServiceExceptionReport. The exception test first runs
 * WFSRequestChecker100, which returns false and fills a map with message, code and locator. Those
 * three values then build the exception that gets encoded. A separate test walks the checker
 * through a wrong SERVICE, a wrong VERSION and a valid request.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.junit.Test;

public class DefaultWFSXMLEncoderTest {

    /**
     * The QName's prefix and local part make "World:Countries", its namespace becomes the schema's
     * targetNamespace, and its local part plus "Type" names the complex type.
     */
    private static FeatureType countries() {
        FeatureType type = new FeatureType();
        type.name = new QName("http://www.example.org/World", "Countries", "World");
        type.title = "Countries";
        type.srs = "EPSG:4326";
        type.bounds = new Rectangle2D(-180, -90, 180, 90);
        Property geometry = new Property();
        geometry.name = new QName("the_geom");
        geometry.type = PropertyType.GML_MULTI_POLYGON;
        Property name = new Property();
        name.name = new QName("NAME");
        name.type = PropertyType.XSD_STRING;
        type.propertyList.add(geometry);
        type.propertyList.add(name);
        return type;
    }

    /**
     * setParam is called before any encode, and each call returns a new encoder with the same four
     * settings.
     */
    private static DefaultWFSXMLEncoder encoder() {
        DefaultWFSXMLEncoder encoder = new DefaultWFSXMLEncoder();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Provider_Url", "http://localhost:8090/wfs");
        params.put("QUERYSTRING", "");
        params.put("featureTypeXSD", "http://localhost:8090/wfs?request=getschema&file=gml,2.1.2,feature.xsd");
        params.put("exceptionXSD", "http://localhost:8090/wfs?request=getschema&file=wfs,1.0.0,OGC-exception.xsd");
        encoder.setParam(params);
        return encoder;
    }

    @Test
    public void capabilitiesListServiceAndFeatureTypes() {
        WFSCapabilities capabilities = new WFSCapabilities();
        ServiceDescription description = new ServiceDescription();
        description.name = "WFS";
        description.title = "World WFS";
        capabilities.serviceDescription = description;
        capabilities.featureTypeList = new ArrayList<FeatureType>();
        capabilities.featureTypeList.add(countries());
        String xml = encoder().encode(capabilities);
        assertTrue(xml, xml.contains("<WFS_Capabilities"));
        assertTrue(xml, xml.contains("<Title>World WFS</Title>"));
        assertTrue(xml, xml.contains("<Name>World:Countries</Name>"));
        assertTrue(xml, xml.contains("<SRS>EPSG:4326</SRS>"));
        assertTrue(xml, xml.contains("LatLongBoundingBox"));
    }

    @Test
    public void describeFeatureTypeWritesSchema() {
        String xsd = encoder().encode(new FeatureType[] { countries() });
        assertTrue(xsd, xsd.contains("targetNamespace=\"http://www.example.org/World\""));
        assertTrue(xsd, xsd.contains("<xs:complexType name=\"CountriesType\">"));
        // Each property type maps to one XML type, MultiPolygon to gml:MultiPolygonPropertyType
        // and string to xs:string, and each element is written nillable.
        assertTrue(xsd, xsd.contains("name=\"the_geom\" nillable=\"true\" type=\"gml:MultiPolygonPropertyType\""));
        assertTrue(xsd, xsd.contains("name=\"NAME\" nillable=\"true\" type=\"xs:string\""));
        assertTrue(xsd, xsd.contains("substitutionGroup=\"gml:_Feature\" type=\"World:CountriesType\""));
    }

    @Test
    public void invalidRequestIsAnsweredWithExceptionReport() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("SERVICE", "WFS");
        params.put("REQUEST", "GetMap");
        Map<String, String> errorInfo = new HashMap<String, String>();
        // The checker returns false and fills errorInfo; its message, code and locator entries
        // feed the OGCException below.
        assertFalse(new WFSRequestChecker100().checkRequest(params, errorInfo));
        OGCException exception = new OGCException(false, errorInfo.get("message"), errorInfo.get("code"), errorInfo.get("locator"));
        String xml = encoder().encode(new OGCException[] { exception });
        assertTrue(xml, xml.contains("<ServiceExceptionReport"));
        assertTrue(xml, xml.contains("code=\"OperationNotSupported\""));
        assertTrue(xml, xml.contains("locator=\"REQUEST\""));
    }

    @Test
    public void checkerNeedsWfsServiceAndVersion100() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("REQUEST", "GetFeature");
        params.put("SERVICE", "WMS");
        Map<String, String> errorInfo = new HashMap<String, String>();
        assertFalse(new WFSRequestChecker100().checkRequest(params, errorInfo));
        // SERVICE=WMS fails, and the failure points at the SERVICE parameter.
        assertTrue("SERVICE".equals(errorInfo.get("locator")));
        // Lowercase "wfs" gets past the SERVICE check, since the next failure blames VERSION; the
        // same map is reused, and its locator entry is overwritten.
        params.put("SERVICE", "wfs");
        params.put("VERSION", "2.0.0");
        assertFalse(new WFSRequestChecker100().checkRequest(params, errorInfo));
        assertTrue("VERSION".equals(errorInfo.get("locator")));
        params.put("VERSION", "1.0.0");
        // A new map is used here because a passing check is not expected to write anything.
        assertTrue(new WFSRequestChecker100().checkRequest(params, new HashMap<String, String>()));
    }
}
