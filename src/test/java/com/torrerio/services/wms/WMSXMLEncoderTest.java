/*
 * Builds one capabilities object, a single queryable layer covering the world in EPSG:4326, and
 * encodes it with the 1.1.1 and the 1.3.0 encoders to check what each version writes. A third test
 * encodes an exception report and checks that markup in the message does not come through raw.
 */
package com.torrerio.services.wms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.ogc.ServiceDescription;

import java.util.ArrayList;

import org.junit.Test;

public class WMSXMLEncoderTest {

    /**
     * Both srss and crss are filled because 1.1.1 lists SRS and 1.3.0 lists CRS; the minimum scale
     * denominator of 1000 lets the 1.3.0 test find it and the 1.1.1 test check that it is left
     * out.
     */
    private static WMSCapabilities capabilities(String version) {
        ServiceDescription description = new ServiceDescription();
        description.title = "World WMS";
        description.serviceAbstract = "Countries of the world";
        WMSLayer layer = new WMSLayer();
        layer.name = "Countries";
        layer.caption = "Countries";
        layer.queryable = true;
        layer.bounds = new Rectangle2D(-180, -90, 180, 90);
        layer.latLonBoundingBox = new Rectangle2D(-180, -90, 180, 90);
        BoundsWithCRS bounds = new BoundsWithCRS();
        bounds.crs = "EPSG:4326";
        bounds.leftBottom = new Point2D(-180, -90);
        bounds.rightTop = new Point2D(180, 90);
        layer.boundsWithCRSs = new BoundsWithCRS[] { bounds };
        layer.MinScaleDenominator = 1000;
        WMSCapabilities caps = new WMSCapabilities();
        caps.version = version;
        caps.serviceDescription = description;
        caps.mapTitle = "World";
        caps.mapFormats = new String[] { "image/png" };
        caps.srss = new String[] { "EPSG:4326" };
        caps.crss = new String[] { "EPSG:4326" };
        caps.layers = new ArrayList<WMSLayer>();
        caps.layers.add(layer);
        return caps;
    }

    @Test
    public void capabilities111DescribeServiceAndLayer() {
        WMSXMLEncoder111 encoder = new WMSXMLEncoder111();
        // The provider URL is written into the online resource links with a trailing question
        // mark.
        encoder.setProviderUrl("http://localhost:8090/wms");
        String xml = encoder.encode(capabilities("1.1.1"));
        assertTrue(xml, xml.contains("<WMT_MS_Capabilities version=\"1.1.1\""));
        assertTrue(xml, xml.contains("<Name>OGC:WMS</Name>"));
        assertTrue(xml, xml.contains("<Title>World WMS</Title>"));
        assertTrue(xml, xml.contains("xlink:href=\"http://localhost:8090/wms?\""));
        assertTrue(xml, xml.contains("<Name>Countries</Name>"));
        assertTrue(xml, xml.contains("<SRS>EPSG:4326</SRS>"));
        assertTrue(xml, xml.contains("<LatLonBoundingBox"));
        assertFalse("1.1.1 has no scale denominators", xml.contains("MinScaleDenominator"));
    }

    @Test
    public void capabilities130UseCrsAndGeographicBox() {
        WMSXMLEncoder130 encoder = new WMSXMLEncoder130();
        encoder.setProviderUrl("http://localhost:8090/wms");
        String xml = encoder.encode(capabilities("1.3.0"));
        assertTrue(xml, xml.contains("<WMS_Capabilities version=\"1.3.0\""));
        assertTrue(xml, xml.contains("<Name>WMS</Name>"));
        assertTrue(xml, xml.contains("<CRS>EPSG:4326</CRS>"));
        assertTrue(xml, xml.contains("<EX_GeographicBoundingBox>"));
        assertTrue(xml, xml.contains("<MinScaleDenominator>1000.0</MinScaleDenominator>"));
        // EPSG:4326 is north-east in 1.3.0, so minx holds the latitude.
        assertTrue(xml, xml.contains("minx=\"-90.0\""));
    }

    @Test
    public void invalidRequestGivesServiceExceptionReport() {
        WMSXMLEncoder130 encoder = new WMSXMLEncoder130();
        // The message holds a script tag, and the last assertion requires that the raw tag does
        // not appear in the report.
        String xml = encoder.encode(new OGCException[] {
                new OGCException(false, "<script>x</script>Invalid format", "InvalidFormat", "FORMAT") });
        assertTrue(xml, xml.contains("<ServiceExceptionReport version=\"1.3.0\""));
        assertTrue(xml, xml.contains("code=\"InvalidFormat\""));
        assertTrue(xml, xml.contains("locator=\"FORMAT\""));
        assertFalse(xml, xml.contains("<script>"));
    }
}
