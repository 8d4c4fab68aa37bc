/*
 * Round-trips features between the server's Feature type and the GeoJSON model.
 * Converter.fromiServerFeature builds a GeoJSON feature, fastjson writes it to text, GeoJsonParser
 * reads that text back, and Converter.toIserverFeature restores the server feature. The second
 * test starts from GeoJSON text and checks how an ID that is not a whole number is carried.
 */
package com.torrerio.services.ietf.geojson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void aRegionFeatureGoesToGeoJsonTextAndBack() {
        Geometry region = new Geometry();
        region.type = GeometryType.REGION;
        // Each entry counts the points of one part, so 4 + 4 covers all 8 points below.
        region.parts = new int[] {4, 4};
        // Each ring repeats its first point at the end: (0,0) at index 3 and (20,20) at index 7.
        region.points = new Point2D[] {new Point2D(0, 0), new Point2D(10, 0), new Point2D(10, 10), new Point2D(0, 0),
                new Point2D(20, 20), new Point2D(30, 20), new Point2D(30, 30), new Point2D(20, 20)};
        Feature feature = new Feature();
        feature.setID(7);
        feature.fieldNames = new String[] {"NAME", "POP"};
        feature.fieldValues = new String[] {"Lake", "12"};
        feature.geometry = region;

        Converter converter = new Converter();
        com.torrerio.services.ietf.geojson.Feature geoFeature = converter.fromiServerFeature(feature);
        // Two parts make a MultiPolygon with one ring per polygon.
        assertTrue(geoFeature.geometry instanceof MultiPolygon);
        String text = JSON.toJSONString(geoFeature);

        // The JSON object is read by its type member into a BaseObject, which here is a Feature.
        BaseObject parsed = GeoJsonParser.parse(JSON.parseObject(text));
        Feature back = converter.toIserverFeature((com.torrerio.services.ietf.geojson.Feature) parsed);
        assertEquals(7, back.getID());
        // Property order is not kept by the parser, so fields are compared by name.
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < back.fieldNames.length; i++) {
            fields.put(back.fieldNames[i], back.fieldValues[i]);
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("NAME", "Lake");
        expected.put("POP", "12");
        assertEquals(expected, fields);
        assertEquals(GeometryType.REGION, back.geometry.type);
        assertArrayEquals(new int[] {4, 4}, back.geometry.parts);
        assertEquals(8, back.geometry.points.length);
        // Index 5 is the second point of the second ring (4 + 1), which is (30,20). It lands there
        // only if both rings come back in their order.
        assertEquals(30, back.geometry.points[5].x, 0);
        assertEquals(20, back.geometry.points[5].y, 0);
    }

    @Test
    public void aDecimalFeatureIdIsKeptAsStringId() {
        BaseObject parsed = GeoJsonParser.parse(JSON.parseObject(
                "{\"type\":\"Feature\",\"id\":\"2.5\",\"properties\":{\"NAME\":\"Lake\"},"
                        + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[1,2]}}"));
        Feature back = new Converter().toIserverFeature((com.torrerio.services.ietf.geojson.Feature) parsed);
        // 2.5 does not fit the integer ID, so it is kept as the string ID.
        assertEquals("2.5", back.stringID);
        assertEquals(GeometryType.POINT, back.geometry.type);
    }
}
