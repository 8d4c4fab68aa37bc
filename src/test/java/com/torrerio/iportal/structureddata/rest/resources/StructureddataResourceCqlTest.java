/*
 * Parses ECQL text with GeoTools and lets StructureddataResource.processFilter rewrite the filter
 * in place for a given EPSG code. Tool.encodeFilterToString then writes the filter as PostGIS SQL.
 * The cases are a LIKE joined with an intersection, a comparison with an empty string and an
 * escaped quote, and buffers around a point in geographic and in projected input. An unsupported
 * IS NULL filter must give a 400 error.
 */
package com.torrerio.iportal.structureddata.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.iportal.structureddata.utils.Tool;
import com.torrerio.services.rest.HttpException;

import org.geotools.filter.GeometryFilterImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.text.ecql.ECQL;
import org.junit.Test;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.Filter;
import org.restlet.data.Status;

/** The CQL filter of the structured-data feature query: parsed, fitted to the data table and written as SQL. */
public class StructureddataResourceCqlTest {

    private final StructureddataResource resource = new StructureddataResource();

    /**
     * processFilter changes the filter object itself, so the same instance is encoded afterwards.
     */
    private String toSql(String cql, Integer epsgCode) throws Exception {
        Filter filter = ECQL.toFilter(cql);
        resource.processFilter(filter, null, epsgCode);
        return Tool.encodeFilterToString(filter, epsgCode);
    }

    @Test
    public void likeAndSpatialFilterBecomesPostgisCondition() throws Exception {
        // LIKE casts the column to text, and the point keeps SRID 4326 inside ST_GeomFromText.
        assertEquals("(\"name\"::text LIKE 'a%' AND ST_Intersects(\"smpgeometry\", ST_GeomFromText('POINT (116 39)', 4326)))",
                toSql("name LIKE 'a%' AND INTERSECTS(smpgeometry, POINT(116 39))", 4326));
    }

    @Test
    public void comparisonWithBlankValueComparesAsTextAndQuotesAreEscaped() throws Exception {
        // Comparing with an empty string casts code to text, while owner is compared as it is; the
        // doubled quote stays doubled in the SQL.
        assertEquals("(\"code\"::text = '' OR \"owner\" = 'O''Brien')", toSql("code = '' OR owner = 'O''Brien'", 4326));
    }

    @Test
    public void bufferIsBuiltInKilometresAroundThePoint() throws Exception {
        Filter filter = ECQL.toFilter("INTERSECTS(smpgeometry, BUFFER(POINT(116.4 39.9), 1))");
        // With a null second argument, the point is taken as longitude and latitude, and the
        // buffer is checked in EPSG:3857 metres.
        resource.processFilter(filter, null, 3857);
        Geometry buffer = (Geometry) ((LiteralExpressionImpl) ((GeometryFilterImpl) filter).getExpression1()).getValue();
        Envelope envelope = buffer.getEnvelopeInternal();
        // 1 km on the ground is 1 / cos(39.9 deg) km in Web Mercator
        double expectedWidth = 2000 / Math.cos(Math.toRadians(39.9));
        // A 1 km buffer spans 2 km across; at latitude 39.9 that is about 2000 / 0.767 = 2607
        // Mercator metres, checked within 1%.
        assertEquals(expectedWidth, envelope.getWidth(), expectedWidth * 0.01);
        assertEquals(expectedWidth, envelope.getHeight(), expectedWidth * 0.01);
        // The centre x is the Mercator easting of longitude 116.4, the radius 6378137 times the
        // longitude in radians, within 1 m.
        assertEquals(6378137 * Math.toRadians(116.4), envelope.centre().x, 1);
    }

    @Test
    public void bufferAroundAPointInAProjectedFilterCrsStaysInThatCrs() throws Exception {
        // The Web Mercator coordinates of the same point, so with the filter CRS given as
        // EPSG:3857 the buffer centre must stay on them.
        double x = 6378137 * Math.toRadians(116.4);
        double y = 6378137 * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(39.9) / 2));
        Filter filter = ECQL.toFilter("INTERSECTS(smpgeometry, BUFFER(POINT(" + x + " " + y + "), 1))");
        resource.processFilter(filter, "EPSG:3857", 3857);
        Geometry buffer = (Geometry) ((LiteralExpressionImpl) ((GeometryFilterImpl) filter).getExpression1()).getValue();
        Envelope envelope = buffer.getEnvelopeInternal();
        double expectedWidth = 2000 / Math.cos(Math.toRadians(39.9));
        assertEquals(expectedWidth, envelope.getWidth(), expectedWidth * 0.01);
        assertEquals(x, envelope.centre().x, 1);
        assertEquals(y, envelope.centre().y, 1);
    }

    @Test
    public void unsupportedFilterIsBadRequest() throws Exception {
        try {
            resource.processFilter(ECQL.toFilter("name IS NULL"), null, 4326);
            fail();
        } catch (HttpException e) {
            assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, e.getErrorStatus());
            assertTrue(e.getErrorMsg().contains("not supported"));
        }
    }
}
