/*
 * Checks CloudTransformationUtil's point conversions between coordinate systems given as numeric
 * codes. WGS84 and Web Mercator are checked against known values, and the GCJ-02 and BD09
 * conversions are checked by round trips and tolerance bands. The helper turns a pair of codes
 * into a ConvertType through parseConvertTypeFromCode and converts with it.
 */
package com.torrerio.services.providers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.providers.util.CloudTransformationUtil.ConvertType;

import org.junit.Test;

public class CloudTransformationUtilTest {

    /**
     * A WGS84 longitude and latitude inside China, so the GCJ-02 shift applies to it.
     */
    private static final Point2D BEIJING_WGS84 = new Point2D(116.397428, 39.90923);

    private static Point2D convert(Point2D point, int fromEpsg, int toEpsg) {
        return CloudTransformationUtil.convert(point, CloudTransformationUtil.parseConvertTypeFromCode(fromEpsg, toEpsg));
    }

    @Test
    public void wgs84AndWebMercatorOnKnownPoints() {
        // Longitude 180 on the equator maps to the right edge of the Mercator square, x ≈
        // 20037508.34 metres.
        Point2D edge = convert(new Point2D(180, 0), 4326, 3857);
        assertEquals(20037508.34, edge.x, 1e-6);
        assertEquals(0, edge.y, 1e-6);
        // At latitude 85.0511287798, Mercator y equals the x of longitude 180, which is the top of
        // the square extent; the 1-metre tolerance absorbs rounding in that latitude.
        Point2D north = convert(new Point2D(0, 85.0511287798), 4326, 3857);
        assertEquals(20037508.34, north.y, 1);
        // Going to 3857 and back must reproduce the input to within 1e-9 degrees.
        Point2D back = convert(convert(BEIJING_WGS84, 4326, 3857), 3857, 4326);
        assertEquals(BEIJING_WGS84.x, back.x, 1e-9);
        assertEquals(BEIJING_WGS84.y, back.y, 1e-9);
    }

    @Test
    public void gcj02ShiftsPointsInChinaAndReturnsBack() {
        Point2D gcj = convert(BEIJING_WGS84, 4326, 910101);
        // In Beijing the GCJ-02 offset is some hundred metres, east and north.
        assertTrue(gcj.x - BEIJING_WGS84.x > 0.004 && gcj.x - BEIJING_WGS84.x < 0.008);
        assertTrue(gcj.y - BEIJING_WGS84.y > 0.0005 && gcj.y - BEIJING_WGS84.y < 0.003);
        // The reverse conversion is held to 1e-6 degrees, looser than the Mercator round trip.
        Point2D wgs = convert(gcj, 910101, 4326);
        assertEquals(BEIJING_WGS84.x, wgs.x, 1e-6);
        assertEquals(BEIJING_WGS84.y, wgs.y, 1e-6);
        Point2D paris = new Point2D(2.3522, 48.8566);
        // A point outside China comes back as the very same object, not as a shifted copy.
        assertSame(paris, CloudTransformationUtil.convert(paris, ConvertType.WGS84_GCJ02));
    }

    @Test
    public void bd09OnKnownPointAndBack() {
        Point2D gcj = new Point2D(116.404, 39.915);
        Point2D bd = convert(gcj, 910101, 910102);
        assertEquals(116.4104, bd.x, 5e-4);
        assertEquals(39.9214, bd.y, 5e-4);
        Point2D backGcj = convert(bd, 910102, 910101);
        assertEquals(gcj.x, backGcj.x, 1e-5);
        assertEquals(gcj.y, backGcj.y, 1e-5);
        // A WGS84 round trip through BD09 is checked at 1e-5 degrees, wider than the GCJ-02 round
        // trip.
        Point2D wgs = convert(convert(BEIJING_WGS84, 4326, 910102), 910102, 4326);
        assertEquals(BEIJING_WGS84.x, wgs.x, 1e-5);
        assertEquals(BEIJING_WGS84.y, wgs.y, 1e-5);
    }

    @Test
    public void sameCodeMeansNoConversion() {
        assertEquals(ConvertType.NOCONVERT, CloudTransformationUtil.parseConvertTypeFromCode(4326, 4326));
        assertEquals(ConvertType.BD_MERCATOR, CloudTransformationUtil.parseConvertTypeFromCode(910102, 3857));
    }

    @Test
    public void bdMercatorToBdOnKnownPointInBothHemispheres() {
        // Baidu's own pair: BD09 (116.404, 39.915) is BD Mercator (12958175, 4825923.77).
        Point2D bd = convert(new Point2D(12958175.0, 4825923.77), 910112, 910102);
        assertEquals(116.404, bd.x, 1e-5);
        assertEquals(39.915, bd.y, 1e-5);
        // The conversion is symmetric in sign, so the mirrored point lands west and south.
        Point2D mirrored = convert(new Point2D(-12958175.0, -4825923.77), 910112, 910102);
        assertEquals(-116.404, mirrored.x, 1e-5);
        assertEquals(-39.915, mirrored.y, 1e-5);
    }
}
