/*
 * Runs resolveGeojsonWithGson on GeoJSON text given as a UTF-8 stream. A complete collection whose
 * second feature has null properties must give two records. A collection cut off after its first
 * feature must raise IllegalArgumentException rather than return a result.
 */
package com.torrerio.iportal.common.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Reading an uploaded GeoJSON file as a table through the streaming reader.
 */
public class GeojsonConverterTest {
    /**
     * Geometry member shared by every feature built here, so only the properties differ from
     * feature to feature.
     */
    private static final String POINT = "\"geometry\":{\"type\":\"Point\",\"coordinates\":[1,2]}";

    private static CommonDataContentInfo read(String geojson) {
        return GeojsonConverter.resolveGeojsonWithGson(new ByteArrayInputStream(geojson.getBytes(StandardCharsets.UTF_8)),
                "UTF-8", 0, 10);
    }

    @Test
    public void featuresWithoutPropertiesAreReadAndACutFileIsAnError() {
        CommonDataContentInfo content = read("{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"properties\":{\"name\":\"a\"}," + POINT + "},"
                + "{\"type\":\"Feature\",\"properties\":null," + POINT + "}]}");
        assertEquals(2, content.records.size());
        // The feature with null properties still yields a row, with an empty string in its first
        // column.
        assertEquals("", ((String[]) content.records.get(1))[0]);

        try {
            read("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{\"name\":\"a\"}," + POINT + "},");
            fail("a file cut off inside its features was read as an empty one");
        } catch (IllegalArgumentException expected) {
        }
    }
}
