// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.geojson.geom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.IOUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Reads and writes JTS geometries as GeoJSON geometry objects (RFC 7946), with at most the given
 * number of decimals (default 4).
 */
public class GeometryJSON {
    private static final GeometryFactory FACTORY = new GeometryFactory();
    private final int decimals;

    public GeometryJSON() {
        this(4);
    }

    public GeometryJSON(int decimals) {
        this.decimals = decimals;
    }

    /** Reads a geometry from GeoJSON text given as a String, Reader or InputStream. */
    public Geometry read(Object input) throws IOException {
        String text = toText(input);
        try {
            JSONObject json = JSON.parseObject(text);
            return json == null ? null : parse(json);
        } catch (RuntimeException e) {
            throw new IOException("invalid GeoJSON geometry: " + e.getMessage(), e);
        }
    }

    /**
     * Only a String, Reader or InputStream is accepted here, whereas GeoTools' GeometryJSON also
     * reads from a File.
     */
    static String toText(Object input) throws IOException {
        if (input instanceof String) {
            return (String) input;
        } else if (input instanceof Reader) {
            return IOUtils.toString((Reader) input);
        } else if (input instanceof InputStream) {
            return IOUtils.toString((InputStream) input, StandardCharsets.UTF_8);
        }
        throw new IOException("unsupported GeoJSON input: " + input);
    }

    /** The geometry of a GeoJSON geometry object; null for a null object. */
    public Geometry parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String type = json.getString("type");
        JSONArray c = json.getJSONArray("coordinates");
        if ("Point".equals(type)) {
            return FACTORY.createPoint(coordinate(c));
        } else if ("LineString".equals(type)) {
            return FACTORY.createLineString(coordinates(c));
        } else if ("Polygon".equals(type)) {
            return polygon(c);
        } else if ("MultiPoint".equals(type)) {
            return FACTORY.createMultiPointFromCoords(coordinates(c));
        } else if ("MultiLineString".equals(type)) {
            LineString[] lines = new LineString[c.size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = FACTORY.createLineString(coordinates(c.getJSONArray(i)));
            }
            return FACTORY.createMultiLineString(lines);
        } else if ("MultiPolygon".equals(type)) {
            Polygon[] polygons = new Polygon[c.size()];
            for (int i = 0; i < polygons.length; i++) {
                polygons[i] = polygon(c.getJSONArray(i));
            }
            return FACTORY.createMultiPolygon(polygons);
        } else if ("GeometryCollection".equals(type)) {
            JSONArray geometries = json.getJSONArray("geometries");
            Geometry[] parts = new Geometry[geometries == null ? 0 : geometries.size()];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parse(geometries.getJSONObject(i));
            }
            return FACTORY.createGeometryCollection(parts);
        }
        throw new IllegalArgumentException("unknown geometry type " + type);
    }

    private static Polygon polygon(JSONArray rings) {
        if (rings == null || rings.isEmpty()) {
            return FACTORY.createPolygon();
        }
        LinearRing shell = FACTORY.createLinearRing(coordinates(rings.getJSONArray(0)));
        LinearRing[] holes = new LinearRing[rings.size() - 1];
        for (int i = 1; i < rings.size(); i++) {
            holes[i - 1] = FACTORY.createLinearRing(coordinates(rings.getJSONArray(i)));
        }
        return FACTORY.createPolygon(shell, holes);
    }

    private static Coordinate coordinate(JSONArray c) {
        if (c == null || c.isEmpty()) {
            return null;
        }
        Coordinate result = new Coordinate(c.getDoubleValue(0), c.getDoubleValue(1));
        if (c.size() > 2) {
            result.setZ(c.getDoubleValue(2));
        }
        return result;
    }

    private static Coordinate[] coordinates(JSONArray c) {
        Coordinate[] result = new Coordinate[c == null ? 0 : c.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = coordinate(c.getJSONArray(i));
        }
        return result;
    }

    /** The GeoJSON text of the geometry. */
    public String toString(Geometry geometry) {
        StringBuilder builder = new StringBuilder();
        append(builder, geometry);
        return builder.toString();
    }

    /** Writes the geometry as GeoJSON to a Writer or OutputStream. */
    public void write(Geometry geometry, Object output) throws IOException {
        writeText(toString(geometry), output);
    }

    /** Appends the GeoJSON of the geometry ("null" for none). */
    public void append(StringBuilder builder, Geometry geometry) {
        if (geometry == null) {
            builder.append("null");
            return;
        }
        builder.append("{\"type\":\"").append(geometry.getGeometryType()).append("\",");
        if (geometry instanceof GeometryCollection && !(geometry instanceof MultiPoint)
                && !(geometry instanceof MultiLineString) && !(geometry instanceof MultiPolygon)) {
            builder.append("\"geometries\":[");
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                append(builder, geometry.getGeometryN(i));
            }
            builder.append("]}");
            return;
        }
        builder.append("\"coordinates\":");
        appendCoordinates(builder, geometry);
        builder.append('}');
    }

    private void appendCoordinates(StringBuilder builder, Geometry geometry) {
        if (geometry instanceof Point) {
            appendCoordinate(builder, geometry.isEmpty() ? null : geometry.getCoordinate());
        } else if (geometry instanceof LineString) {
            appendCoordinateList(builder, geometry.getCoordinates());
        } else if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            builder.append('[');
            if (!polygon.isEmpty()) {
                appendCoordinateList(builder, polygon.getExteriorRing().getCoordinates());
                for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                    builder.append(',');
                    appendCoordinateList(builder, polygon.getInteriorRingN(i).getCoordinates());
                }
            }
            builder.append(']');
        } else {
            builder.append('[');
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                appendCoordinates(builder, geometry.getGeometryN(i));
            }
            builder.append(']');
        }
    }

    private void appendCoordinateList(StringBuilder builder, Coordinate[] coordinates) {
        builder.append('[');
        for (int i = 0; i < coordinates.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            appendCoordinate(builder, coordinates[i]);
        }
        builder.append(']');
    }

    private void appendCoordinate(StringBuilder builder, Coordinate c) {
        builder.append('[');
        if (c != null) {
            builder.append(number(c.x)).append(',').append(number(c.y));
            if (!Double.isNaN(c.getZ())) {
                builder.append(',').append(number(c.getZ()));
            }
        }
        builder.append(']');
    }

    private String number(double value) {
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Only a Writer or OutputStream is accepted here, whereas GeoTools' GeometryJSON also writes
     * to a File.
     */
    private static void writeText(String text, Object output) throws IOException {
        if (output instanceof Writer) {
            ((Writer) output).write(text);
            ((Writer) output).flush();
        } else if (output instanceof java.io.OutputStream) {
            ((java.io.OutputStream) output).write(text.getBytes(StandardCharsets.UTF_8));
            ((java.io.OutputStream) output).flush();
        } else {
            throw new IOException("unsupported GeoJSON output: " + output);
        }
    }
}
