// Stand-in for the no.ecc java-vector-tile library (not served on Maven Central): a small working
// replacement of the members GeoUtil calls. It writes Mapbox Vector Tiles (spec 2.1) with the
// protobuf classes of com.wdtinc:mapbox-vector-tile.
package no.ecc.vectortile;

import com.wdtinc.mapbox_vector_tile.VectorTile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Collects features by layer and encodes them as a vector tile. Geometries are in tile pixel
 * coordinates 0..256 (y down) and are scaled to the tile extent (4096).
 */
public class VectorTileEncoder {
    static final int MOVE_TO = 1;
    static final int LINE_TO = 2;
    static final int CLOSE_PATH = 7;

    private final int extent;
    private final Map<String, LayerData> layers = new LinkedHashMap<String, LayerData>();

    public VectorTileEncoder() {
        this(4096);
    }

    public VectorTileEncoder(int extent) {
        this.extent = extent;
    }

    private static final class LayerData {
        final Map<String, Integer> keys = new LinkedHashMap<String, Integer>();
        final Map<Object, Integer> values = new LinkedHashMap<Object, Integer>();
        final List<VectorTile.Tile.Feature> features = new ArrayList<VectorTile.Tile.Feature>();
    }

    /**
     * Adds a feature; empty geometries are left out, and the parts of a geometry collection become
     * features of their own.
     */
    public void addFeature(String layerName, Map<String, ?> attributes, Geometry geometry) {
        // Unlike the library's encoder, which clips each geometry to the tile plus a buffer before
        // encoding, this stub encodes every coordinate as given. A point at x -10 or 300 (in
        // 0..256 units) is still written, scaled, outside the extent.
        if (geometry == null || geometry.isEmpty()) {
            return;
        }
        if (geometry.getClass() == GeometryCollection.class) {
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                addFeature(layerName, attributes, geometry.getGeometryN(i));
            }
            return;
        }
        LayerData layer = layers.get(layerName);
        if (layer == null) {
            layer = new LayerData();
            layers.put(layerName, layer);
        }
        VectorTile.Tile.Feature.Builder feature = VectorTile.Tile.Feature.newBuilder();
        if (attributes != null) {
            for (Map.Entry<String, ?> entry : attributes.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                Integer key = layer.keys.get(entry.getKey());
                if (key == null) {
                    key = layer.keys.size();
                    layer.keys.put(entry.getKey(), key);
                }
                Integer value = layer.values.get(entry.getValue());
                if (value == null) {
                    value = layer.values.size();
                    layer.values.put(entry.getValue(), value);
                }
                feature.addTags(key).addTags(value);
            }
        }
        List<Integer> commands = new ArrayList<Integer>();
        int[] cursor = new int[2];
        if (geometry instanceof Point || geometry instanceof MultiPoint) {
            feature.setType(VectorTile.Tile.GeomType.POINT);
            commands.add(command(MOVE_TO, geometry.getNumGeometries()));
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                addPoint(commands, cursor, geometry.getGeometryN(i).getCoordinate());
            }
        } else if (geometry instanceof LineString || geometry instanceof MultiLineString) {
            feature.setType(VectorTile.Tile.GeomType.LINESTRING);
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                addPath(commands, cursor, geometry.getGeometryN(i).getCoordinates(), false);
            }
        } else if (geometry instanceof Polygon || geometry instanceof MultiPolygon) {
            feature.setType(VectorTile.Tile.GeomType.POLYGON);
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                Polygon polygon = (Polygon) geometry.getGeometryN(i);
                addRing(commands, cursor, polygon.getExteriorRing().getCoordinates(), true);
                for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                    addRing(commands, cursor, polygon.getInteriorRingN(h).getCoordinates(), false);
                }
            }
        } else {
            return;
        }
        if (commands.isEmpty()) {
            return;
        }
        feature.addAllGeometry(commands);
        layer.features.add(feature.build());
    }

    static int command(int id, int count) {
        return (id & 0x7) | (count << 3);
    }

    static int zigZag(int n) {
        return (n << 1) ^ (n >> 31);
    }

    private int[] scale(Coordinate c) {
        return new int[] {(int) Math.round(c.x * extent / 256.0), (int) Math.round(c.y * extent / 256.0)};
    }

    private void addPoint(List<Integer> commands, int[] cursor, Coordinate c) {
        int[] p = scale(c);
        commands.add(zigZag(p[0] - cursor[0]));
        commands.add(zigZag(p[1] - cursor[1]));
        cursor[0] = p[0];
        cursor[1] = p[1];
    }

    /** Tile points without repeats; a closed ring also loses its closing point. */
    private List<int[]> tilePoints(Coordinate[] coordinates, boolean ring) {
        List<int[]> points = new ArrayList<int[]>();
        for (Coordinate c : coordinates) {
            int[] p = scale(c);
            if (points.isEmpty() || points.get(points.size() - 1)[0] != p[0] || points.get(points.size() - 1)[1] != p[1]) {
                points.add(p);
            }
        }
        if (ring && points.size() > 1 && points.get(0)[0] == points.get(points.size() - 1)[0]
                && points.get(0)[1] == points.get(points.size() - 1)[1]) {
            points.remove(points.size() - 1);
        }
        return points;
    }

    private void addPath(List<Integer> commands, int[] cursor, Coordinate[] coordinates, boolean ring) {
        List<int[]> points = tilePoints(coordinates, ring);
        if (points.size() < (ring ? 3 : 2)) {
            return;
        }
        commands.add(command(MOVE_TO, 1));
        appendDelta(commands, cursor, points.get(0));
        commands.add(command(LINE_TO, points.size() - 1));
        for (int i = 1; i < points.size(); i++) {
            appendDelta(commands, cursor, points.get(i));
        }
        if (ring) {
            commands.add(command(CLOSE_PATH, 1));
        }
    }

    /**
     * Exterior rings get a positive area (clockwise with y down), interior rings a negative one.
     */
    private void addRing(List<Integer> commands, int[] cursor, Coordinate[] coordinates, boolean exterior) {
        List<int[]> points = tilePoints(coordinates, true);
        if (points.size() < 3) {
            return;
        }
        long area = signedArea(points);
        if (area == 0) {
            return;
        }
        if ((area > 0) != exterior) {
            java.util.Collections.reverse(points);
        }
        commands.add(command(MOVE_TO, 1));
        appendDelta(commands, cursor, points.get(0));
        commands.add(command(LINE_TO, points.size() - 1));
        for (int i = 1; i < points.size(); i++) {
            appendDelta(commands, cursor, points.get(i));
        }
        commands.add(command(CLOSE_PATH, 1));
    }

    /** Twice the area of the ring by the surveyor's formula. */
    static long signedArea(List<int[]> points) {
        long sum = 0;
        for (int i = 0; i < points.size(); i++) {
            int[] a = points.get(i);
            int[] b = points.get((i + 1) % points.size());
            sum += (long) a[0] * b[1] - (long) b[0] * a[1];
        }
        return sum;
    }

    private static void appendDelta(List<Integer> commands, int[] cursor, int[] p) {
        commands.add(zigZag(p[0] - cursor[0]));
        commands.add(zigZag(p[1] - cursor[1]));
        cursor[0] = p[0];
        cursor[1] = p[1];
    }

    public byte[] encode() {
        VectorTile.Tile.Builder tile = VectorTile.Tile.newBuilder();
        for (Map.Entry<String, LayerData> entry : layers.entrySet()) {
            LayerData data = entry.getValue();
            if (data.features.isEmpty()) {
                continue;
            }
            VectorTile.Tile.Layer.Builder layer = VectorTile.Tile.Layer.newBuilder().setVersion(2)
                    .setName(entry.getKey()).setExtent(extent);
            layer.addAllKeys(data.keys.keySet());
            for (Object value : data.values.keySet()) {
                layer.addValues(toValue(value));
            }
            layer.addAllFeatures(data.features);
            tile.addLayers(layer.build());
        }
        return tile.build().toByteArray();
    }

    private static VectorTile.Tile.Value toValue(Object value) {
        VectorTile.Tile.Value.Builder builder = VectorTile.Tile.Value.newBuilder();
        if (value instanceof Boolean) {
            builder.setBoolValue((Boolean) value);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            builder.setSintValue(((Number) value).longValue());
        } else if (value instanceof Float) {
            builder.setFloatValue((Float) value);
        } else if (value instanceof Number) {
            builder.setDoubleValue(((Number) value).doubleValue());
        } else {
            builder.setStringValue(value.toString());
        }
        return builder.build();
    }
}
