/*
 * Checks the vector tile generator without the engine. The first test builds it through its
 * factory from a tile parameter and a proxied map provider that answers queryByBounds with a fixed
 * recordset of a line and a distant point and answers getDefaultMapParameter with an empty
 * MapParameter. The result must hold one recordset named for the requested layer, holding only the
 * line, with y flipped, x cut at the tile's right edge and typed attribute values. The second test
 * drives a single feature generator directly and expects null for a point outside its bounds.
 */
package com.torrerio.services.components.vectortile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Builds a vector tile from a map provider's bounds query, without the engine: the features are
 * clipped to the tile and written in tile pixels.
 */
public class VectorTileGeneratorTest {

    /**
     * Coordinates come as flat x,y pairs, so an odd-length array drops its last value; each
     * feature carries the fields NAME and POP with the given values.
     */
    private static Feature feature(int id, GeometryType type, double[] xy, String... values) {
        Geometry geometry = new Geometry();
        geometry.type = type;
        geometry.points = new Point2D[xy.length / 2];
        for (int i = 0; i < geometry.points.length; i++) {
            geometry.points[i] = new Point2D(xy[2 * i], xy[2 * i + 1]);
        }
        // A single part whose count equals the number of points.
        geometry.parts = new int[] {geometry.points.length};
        Feature feature = new Feature();
        feature.setID(id);
        feature.geometry = geometry;
        feature.fieldNames = new String[] {"NAME", "POP"};
        feature.fieldValues = values;
        return feature;
    }

    @Test
    public void generatesClippedPixelFeaturesFromProviderQuery() {
        Recordset recordset = new Recordset();
        recordset.datasetName = "Roads";
        recordset.fields = new String[] {"NAME", "POP"};
        // POP is typed INT32, the type that applies to the "12" value checked at the end.
        recordset.fieldTypes = new FieldType[] {FieldType.TEXT, FieldType.INT32};
        recordset.features = new Feature[] {
                // a line from the tile's top-left corner running 200 units past its right edge
                feature(7, GeometryType.LINE, new double[] {0, 256, 456, 256}, "A", "12"),
                // a point far outside the tile
                feature(8, GeometryType.POINT, new double[] {5000, 5000}, "B", "3")};
        final QueryResult queryResult = new QueryResult();
        queryResult.recordsets = new Recordset[] {recordset};
        // Any provider method other than these two throws UnsupportedOperationException naming it,
        // so the generator may call only these.
        MapProvider provider = (MapProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MapProvider.class}, (proxy, method, args) -> {
                    if ("queryByBounds".equals(method.getName())) {
                        return queryResult;
                    }
                    if ("getDefaultMapParameter".equals(method.getName())) {
                        return new MapParameter();
                    }
                    throw new UnsupportedOperationException(method.getName());
                });

        VectorTileLayer layer = new VectorTileLayer();
        layer.name = "Roads@World";
        layer.fields = new String[] {"NAME", "POP"};
        VectorTileParameter parameter = new VectorTileParameter();
        parameter.name = "World";
        // Bounds and viewer are both 256 by 256 from the origin, so one map unit is one pixel and
        // only y is flipped: map y 256 becomes row 0.
        parameter.viewBounds = new Rectangle2D(0, 0, 256, 256);
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.layers = new VectorTileLayer[] {layer};
        parameter.returnAttributes = true;
        // Pixel coordinates give a PixelGeometry with int points, as the cast in the assertions
        // assumes.
        parameter.coordinateType = CoordinateType.Pixel;

        VectorTileData data = VectorTileGeneratorFactory.newInstance(parameter, provider).generate();

        assertEquals(1, data.recordsets.length);
        assertEquals("Roads@World", data.recordsets[0].layerName);
        // The point at 5000,5000 lies outside the tile and is dropped, leaving only feature 7.
        assertEquals(1, data.recordsets[0].features.length);
        VectorFeature road = data.recordsets[0].features[0];
        assertEquals(7, road.id);
        // map y 256 is the tile's top row; x is cut at the tile edge
        assertArrayEquals(new int[] {0, 0, 256, 0}, ((PixelGeometry) road.geometry).points);
        // Values follow the field types: "A" stays a string and "12" becomes the integer 12.
        assertArrayEquals(new Object[] {"A", 12}, road.fieldValues);
    }

    @Test
    public void featureOutsideBoundsGivesNothing() {
        // The bounds run from 0,0 to 10,10 and the converter is built from 1, the point 0,10 and
        // 0; the point 20,20 lies beyond both axes of those bounds.
        VectorFeatureGenerator generator = new VectorFeatureGenerator(null, new Rectangle2D(0, 0, 10, 10), false,
                false, new VectorGeometryConverter(1, new Point2D(0, 10), 0), CoordinateType.Pixel);
        generator.setFeature(feature(1, GeometryType.POINT, new double[] {20, 20}));
        // The test calls setFeature, reload and toVectorFeature in that order; a null result means
        // the feature produced nothing.
        generator.reload();
        assertNull(generator.toVectorFeature());
    }
}
