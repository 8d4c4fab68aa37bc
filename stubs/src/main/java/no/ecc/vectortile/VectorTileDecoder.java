// Stand-in for the no.ecc java-vector-tile library (not served on Maven Central): a small working
// replacement of the members GeoUtil calls. It reads Mapbox Vector Tiles (spec 2.1) with the
// protobuf classes of com.wdtinc:mapbox-vector-tile.
package no.ecc.vectortile;

import com.wdtinc.mapbox_vector_tile.VectorTile;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

/**
 * Decodes a vector tile into its features; geometries come back in tile pixel coordinates 0..256
 * (y down).
 */
public class VectorTileDecoder {
    private static final GeometryFactory FACTORY = new GeometryFactory();

    public FeatureIterable decode(byte[] data) throws IOException {
        VectorTile.Tile tile = VectorTile.Tile.parseFrom(data);
        List<Feature> features = new ArrayList<Feature>();
        for (VectorTile.Tile.Layer layer : tile.getLayersList()) {
            int extent = layer.hasExtent() ? layer.getExtent() : 4096;
            for (VectorTile.Tile.Feature feature : layer.getFeaturesList()) {
                Map<String, Object> attributes = new LinkedHashMap<String, Object>();
                for (int i = 0; i + 1 < feature.getTagsCount(); i += 2) {
                    attributes.put(layer.getKeys(feature.getTags(i)), value(layer.getValues(feature.getTags(i + 1))));
                }
                // The scale to 0..256 is always applied here. This stub has no switch to turn it
                // off, unlike the library's decoder, which can be set to return raw extent
                // coordinates; for example, with extent 4096 a tile x of 2048 always comes back as
                // 128.
                Geometry geometry = geometry(feature, 256.0 / extent);
                if (geometry != null) {
                    features.add(new Feature(layer.getName(), extent, feature.getId(), attributes, geometry));
                }
            }
        }
        return new FeatureIterable(features);
    }

    private static Object value(VectorTile.Tile.Value value) {
        if (value.hasStringValue()) {
            return value.getStringValue();
        } else if (value.hasDoubleValue()) {
            return value.getDoubleValue();
        } else if (value.hasFloatValue()) {
            return value.getFloatValue();
        } else if (value.hasIntValue()) {
            return value.getIntValue();
        } else if (value.hasSintValue()) {
            return value.getSintValue();
        } else if (value.hasUintValue()) {
            return value.getUintValue();
        } else if (value.hasBoolValue()) {
            return value.getBoolValue();
        }
        return null;
    }

    private static Geometry geometry(VectorTile.Tile.Feature feature, double scale) {
        List<List<Coordinate>> paths = new ArrayList<List<Coordinate>>();
        List<Coordinate> current = null;
        int x = 0;
        int y = 0;
        int i = 0;
        while (i < feature.getGeometryCount()) {
            int command = feature.getGeometry(i++);
            int id = command & 0x7;
            int count = command >>> 3;
            if (id == VectorTileEncoder.CLOSE_PATH) {
                if (current != null && !current.isEmpty()) {
                    current.add(new Coordinate(current.get(0)));
                }
                continue;
            }
            for (int n = 0; n < count && i + 1 < feature.getGeometryCount(); n++) {
                x += unZigZag(feature.getGeometry(i++));
                y += unZigZag(feature.getGeometry(i++));
                if (id == VectorTileEncoder.MOVE_TO) {
                    current = new ArrayList<Coordinate>();
                    paths.add(current);
                }
                current.add(new Coordinate(x * scale, y * scale));
            }
        }
        switch (feature.getType()) {
            case POINT: {
                List<Coordinate> points = new ArrayList<Coordinate>();
                for (List<Coordinate> path : paths) {
                    points.addAll(path);
                }
                if (points.isEmpty()) {
                    return null;
                }
                return points.size() == 1 ? FACTORY.createPoint(points.get(0))
                        : FACTORY.createMultiPointFromCoords(points.toArray(new Coordinate[0]));
            }
            case LINESTRING: {
                List<LineString> lines = new ArrayList<LineString>();
                for (List<Coordinate> path : paths) {
                    if (path.size() > 1) {
                        lines.add(FACTORY.createLineString(path.toArray(new Coordinate[0])));
                    }
                }
                if (lines.isEmpty()) {
                    return null;
                }
                return lines.size() == 1 ? lines.get(0) : FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
            }
            case POLYGON: {
                List<Polygon> polygons = new ArrayList<Polygon>();
                LinearRing shell = null;
                List<LinearRing> holes = new ArrayList<LinearRing>();
                for (List<Coordinate> path : paths) {
                    if (path.size() < 4) {
                        continue;
                    }
                    LinearRing ring = FACTORY.createLinearRing(path.toArray(new Coordinate[0]));
                    // A positive area (y down) starts a new polygon; a negative one is a hole.
                    if (area(path) > 0 || shell == null) {
                        if (shell != null) {
                            polygons.add(FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0])));
                        }
                        shell = ring;
                        holes = new ArrayList<LinearRing>();
                    } else {
                        holes.add(ring);
                    }
                }
                if (shell != null) {
                    polygons.add(FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0])));
                }
                if (polygons.isEmpty()) {
                    return null;
                }
                return polygons.size() == 1 ? polygons.get(0) : FACTORY.createMultiPolygon(polygons.toArray(new Polygon[0]));
            }
            default:
                return null;
        }
    }

    private static double area(List<Coordinate> ring) {
        double sum = 0;
        for (int i = 0; i + 1 < ring.size(); i++) {
            sum += ring.get(i).x * ring.get(i + 1).y - ring.get(i + 1).x * ring.get(i).y;
        }
        return sum;
    }

    private static int unZigZag(int n) {
        return (n >>> 1) ^ -(n & 1);
    }

    /** The features of a decoded tile. */
    public static final class FeatureIterable implements Iterable<Feature> {
        private final List<Feature> features;

        FeatureIterable(List<Feature> features) {
            this.features = features;
        }

        @Override
        public Iterator<Feature> iterator() {
            return Collections.unmodifiableList(features).iterator();
        }

        public List<Feature> asList() {
            return Collections.unmodifiableList(features);
        }
    }

    /** One feature of a decoded tile. */
    public static final class Feature {
        private final String layerName;
        private final int extent;
        private final long id;
        private final Map<String, Object> attributes;
        private final Geometry geometry;

        Feature(String layerName, int extent, long id, Map<String, Object> attributes, Geometry geometry) {
            this.layerName = layerName;
            this.extent = extent;
            this.id = id;
            this.attributes = attributes;
            this.geometry = geometry;
        }

        public String getLayerName() {
            return layerName;
        }

        public int getExtent() {
            return extent;
        }

        public long getId() {
            return id;
        }

        public Map<String, Object> getAttributes() {
            return attributes;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }
}
