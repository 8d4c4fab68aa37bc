/*
 * Calls resolveGeojson on a collection of three points and reads the totalRecordCount, fieldNames
 * and records keys of the returned map. One case takes a slice from the middle. Another takes a
 * slice from the start, where a name with surrounding spaces comes back trimmed. Text that is not
 * a FeatureCollection must throw IllegalArgumentException.
 */
package com.torrerio.iportal.geoutils.geojson.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * Reading a GeoJSON upload as a table: field names from the first feature, rows from startLine
 * (inclusive) to endLine (exclusive), the total count of all features.
 */
public class GeojsonConverterWithGeotoolsImplTest {
    /**
     * The first name has spaces around it and the third pop is JSON null, so both trimming and
     * null values get checked.
     */
    private static final String GEOJSON = "{\"type\":\"FeatureCollection\",\"features\":["
            + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[116.4,39.9]},"
            + "\"properties\":{\"name\":\" Beijing \",\"pop\":2189}},"
            + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[121.5,31.2]},"
            + "\"properties\":{\"name\":\"Shanghai\",\"pop\":2487}},"
            + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[113.3,23.1]},"
            + "\"properties\":{\"name\":\"Guangzhou\",\"pop\":null}}]}";

    @Test
    @SuppressWarnings("unchecked")
    public void readsFieldNamesAndTheRequestedRows() {
        // Rows 1 to 3, with 3 excluded, select the second and third features, hence two records;
        // totalRecordCount still counts all three.
        Map<String, Object> content = new GeojsonConverterWithGeotoolsImpl().resolveGeojson(GEOJSON, 1, 3);

        assertEquals(3, content.get("totalRecordCount"));
        List<String> fieldNames = (List<String>) content.get("fieldNames");
        assertEquals(3, fieldNames.size());
        // There are three names for two properties: one entry comes before name, so name sits at
        // index 1 and pop at index 2 of each record.
        assertEquals("name", fieldNames.get(1));
        List<Object> records = (List<Object>) content.get("records");
        assertEquals(2, records.size());
        String[] last = (String[]) records.get(1);
        assertArrayEquals(new String[] {"Guangzhou", null}, new String[] {last[1], last[2]});
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startLineZeroIncludesTheFirstFeatureTrimmed() {
        Map<String, Object> content = new GeojsonConverterWithGeotoolsImpl().resolveGeojson(GEOJSON, 0, 1);

        List<Object> records = (List<Object>) content.get("records");
        assertEquals(1, records.size());
        assertEquals("Beijing", ((String[]) records.get(0))[1]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsTextThatIsNoFeatureCollection() {
        new GeojsonConverterWithGeotoolsImpl().resolveGeojson("{\"type\":\"Point\"}", 0, 10);
    }
}
