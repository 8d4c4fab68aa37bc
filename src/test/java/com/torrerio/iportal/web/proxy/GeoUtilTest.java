/*
 * Encodes two point features into a vector tile, clips the tile with GeoUtil.clipMvtTile to a
 * region made of two separate squares, and checks that both features are kept.
 */
package com.torrerio.iportal.web.proxy;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import no.ecc.vectortile.VectorTileDecoder;
import no.ecc.vectortile.VectorTileEncoder;

import org.geotools.geometry.jts.GeometryBuilder;
import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

/**
 * A vector tile clipped to a spatial permission region.
 */
public class GeoUtilTest {

    @Test
    public void vectorTileKeepsFeaturesInEveryPartOfTheRegion() throws Exception {
        GeometryBuilder builder = new GeometryBuilder();
        // The tile spans 0..256 in both axes, so a map point (x, y) is pixel (x, 256 - y).
        Polygon tile = builder.box(0, 0, 256, 256);
        // Two disjoint squares, one near each of two opposite corners of the tile.
        MultiPolygon region = new GeometryFactory().createMultiPolygon(
                new Polygon[] {builder.box(10, 10, 50, 50), builder.box(200, 200, 240, 240)});
        GeometryFactory factory = new GeometryFactory();
        VectorTileEncoder encoder = new VectorTileEncoder();
        // Pixel (30, 226) is map point (30, 30), inside the first square 10..50.
        encoder.addFeature("poi", Collections.singletonMap("name", "a"), factory.createPoint(new Coordinate(30, 226)));
        // Pixel (220, 36) is map point (220, 220), inside the second square 200..240, so a clip
        // that kept only the first part of the region would drop this feature.
        encoder.addFeature("poi", Collections.singletonMap("name", "b"), factory.createPoint(new Coordinate(220, 36)));

        byte[] clipped = GeoUtil.clipMvtTile(encoder.encode(), tile, region);

        assertEquals(2, new VectorTileDecoder().decode(clipped).asList().size());
    }
}
