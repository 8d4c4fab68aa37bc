// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.geotools.data.FileDataStore;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Reads an ESRI shapefile: the shapes of the .shp file (points, multipoints, polylines and
 * polygons, Z and M values dropped) as attribute "the_geom", and the attributes of the .dbf file
 * decoded with the charset set (ISO-8859-1 by default). Feature ids are "typeName.n". The geometry
 * binding follows the shape type of the file's header (MultiPoint, MultiLineString, MultiPolygon; Point
 * for points), the attribute bindings the .dbf field types.
 */
public class ShapefileDataStore implements FileDataStore {
    private static final GeometryFactory FACTORY = new GeometryFactory();
    private static final String GEOMETRY = "the_geom";
    private final File shpFile;
    private final String typeName;
    private Charset charset = StandardCharsets.ISO_8859_1;

    public ShapefileDataStore(File shpFile) {
        this.shpFile = shpFile;
        String name = shpFile.getName();
        this.typeName = name.substring(0, name.length() - 4);
    }

    public void setCharset(Charset value) {
        this.charset = value;
    }

    public Charset getCharset() {
        return charset;
    }

    @Override
    public SimpleFeatureSource getFeatureSource() throws IOException {
        // Each call reads the whole .shp and .dbf into memory and builds every feature at once,
        // unlike GeoTools' ShapefileDataStore, which streams records through readers while the
        // features are iterated.
        final List<Geometry> geometries = readShapes();
        final DbfTable table = readDbf();
        List<String> names = new ArrayList<String>();
        names.add(GEOMETRY);
        names.addAll(table.names);
        List<Class<?>> bindings = new ArrayList<Class<?>>();
        bindings.add(null);
        bindings.addAll(table.bindings);
        final SimpleFeatureTypeImpl type = new SimpleFeatureTypeImpl(typeName, names, GEOMETRY, geometryBinding(),
                bindings);
        final List<SimpleFeature> features = new ArrayList<SimpleFeature>();
        for (int i = 0; i < geometries.size(); i++) {
            List<Object> values = new ArrayList<Object>();
            values.add(geometries.get(i));
            if (i < table.rows.size()) {
                values.addAll(table.rows.get(i));
            } else {
                for (int j = 0; j < table.names.size(); j++) {
                    values.add(null);
                }
            }
            features.add(new SimpleFeatureImpl(values, type, typeName + "." + (i + 1)));
        }
        return new SimpleFeatureSource() {
            @Override
            public SimpleFeatureType getSchema() {
                return type;
            }

            @Override
            public SimpleFeatureCollection getFeatures() {
                return new ListFeatureCollection(type, features);
            }
        };
    }

    @Override
    public void dispose() {
        // Files are read whole when the features are taken; nothing stays open.
    }

    private File sibling(String extension) {
        String path = shpFile.getPath();
        File lower = new File(path.substring(0, path.length() - 4) + extension);
        File upper = new File(path.substring(0, path.length() - 4) + extension.toUpperCase());
        return !lower.exists() && upper.exists() ? upper : lower;
    }

    private Class<?> geometryBinding() throws IOException {
        byte[] header = new byte[36];
        try (java.io.InputStream in = Files.newInputStream(shpFile.toPath())) {
            if (in.readNBytes(header, 0, 36) < 36) {
                return Geometry.class;
            }
        }
        switch (ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(32) % 10) {
            case 1:
                return org.locationtech.jts.geom.Point.class;
            case 8:
                return org.locationtech.jts.geom.MultiPoint.class;
            case 3:
                return org.locationtech.jts.geom.MultiLineString.class;
            case 5:
                return org.locationtech.jts.geom.MultiPolygon.class;
            default:
                return Geometry.class;
        }
    }

    private List<Geometry> readShapes() throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath()));
        List<Geometry> result = new ArrayList<Geometry>();
        int position = 100;
        while (position + 8 <= buffer.limit()) {
            buffer.order(ByteOrder.BIG_ENDIAN);
            int contentBytes = buffer.getInt(position + 4) * 2;
            int start = position + 8;
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            result.add(readShape(buffer, start));
            position = start + contentBytes;
        }
        return result;
    }

    private static Geometry readShape(ByteBuffer b, int start) throws IOException {
        int shapeType = b.getInt(start);
        switch (shapeType) {
            case 0:
                return null;
            case 1:
            case 11:
            case 21:
                // Only X and Y are read for PointZ and PointM, as for the other Z and M shape
                // types, while GeoTools' shapefile reader keeps the Z value in the coordinate.
                return FACTORY.createPoint(new Coordinate(b.getDouble(start + 4), b.getDouble(start + 12)));
            case 8:
            case 18:
            case 28: {
                int numPoints = b.getInt(start + 36);
                return FACTORY.createMultiPointFromCoords(points(b, start + 40, numPoints));
            }
            case 3:
            case 13:
            case 23:
            case 5:
            case 15:
            case 25: {
                int numParts = b.getInt(start + 36);
                int numPoints = b.getInt(start + 40);
                int pointsStart = start + 44 + 4 * numParts;
                List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
                for (int i = 0; i < numParts; i++) {
                    int first = b.getInt(start + 44 + 4 * i);
                    int end = i + 1 < numParts ? b.getInt(start + 44 + 4 * (i + 1)) : numPoints;
                    parts.add(points(b, pointsStart + 16 * first, end - first));
                }
                if (shapeType % 10 == 3) {
                    LineString[] lines = new LineString[parts.size()];
                    for (int i = 0; i < lines.length; i++) {
                        lines[i] = FACTORY.createLineString(parts.get(i));
                    }
                    return FACTORY.createMultiLineString(lines);
                }
                return polygons(parts);
            }
            default:
                throw new IOException("unsupported shape type " + shapeType);
        }
    }

    private static Coordinate[] points(ByteBuffer b, int start, int count) {
        Coordinate[] result = new Coordinate[count];
        for (int i = 0; i < count; i++) {
            result[i] = new Coordinate(b.getDouble(start + 16 * i), b.getDouble(start + 16 * i + 8));
        }
        return result;
    }

    /**
     * Clockwise rings are shells, counter-clockwise rings are holes of the shell that holds them.
     */
    private static Geometry polygons(List<Coordinate[]> rings) {
        List<LinearRing> shells = new ArrayList<LinearRing>();
        List<LinearRing> holes = new ArrayList<LinearRing>();
        for (Coordinate[] ring : rings) {
            if (ring.length < 4) {
                continue;
            }
            LinearRing linearRing = FACTORY.createLinearRing(ring);
            if (Orientation.isCCW(ring)) {
                holes.add(linearRing);
            } else {
                shells.add(linearRing);
            }
        }
        if (shells.isEmpty()) {
            shells.addAll(holes);
            holes.clear();
        }
        List<List<LinearRing>> holesOfShell = new ArrayList<List<LinearRing>>();
        for (int i = 0; i < shells.size(); i++) {
            holesOfShell.add(new ArrayList<LinearRing>());
        }
        for (LinearRing hole : holes) {
            int owner = 0;
            for (int i = 0; i < shells.size(); i++) {
                if (FACTORY.createPolygon(shells.get(i)).contains(hole.getStartPoint())) {
                    owner = i;
                    break;
                }
            }
            holesOfShell.get(owner).add(hole);
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            polygons[i] = FACTORY.createPolygon(shells.get(i), holesOfShell.get(i).toArray(new LinearRing[0]));
        }
        return FACTORY.createMultiPolygon(polygons);
    }

    private static final class DbfTable {
        final List<String> names = new ArrayList<String>();
        final List<Class<?>> bindings = new ArrayList<Class<?>>();
        final List<List<Object>> rows = new ArrayList<List<Object>>();
    }

    private DbfTable readDbf() throws IOException {
        DbfTable table = new DbfTable();
        File dbf = sibling(".dbf");
        if (!dbf.isFile()) {
            return table;
        }
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int recordCount = b.getInt(4);
        int headerLength = b.getShort(8) & 0xFFFF;
        int recordLength = b.getShort(10) & 0xFFFF;
        List<Character> types = new ArrayList<Character>();
        List<Integer> lengths = new ArrayList<Integer>();
        List<Integer> decimals = new ArrayList<Integer>();
        for (int offset = 32; offset + 32 <= headerLength && b.get(offset) != 0x0D; offset += 32) {
            int nameLength = 0;
            while (nameLength < 11 && b.get(offset + nameLength) != 0) {
                nameLength++;
            }
            byte[] name = new byte[nameLength];
            for (int i = 0; i < nameLength; i++) {
                name[i] = b.get(offset + i);
            }
            table.names.add(new String(name, charset).trim());
            types.add((char) b.get(offset + 11));
            lengths.add(b.get(offset + 16) & 0xFF);
            decimals.add(b.get(offset + 17) & 0xFF);
            table.bindings.add(binding(types.get(types.size() - 1), lengths.get(lengths.size() - 1),
                    decimals.get(decimals.size() - 1)));
        }
        for (int r = 0; r < recordCount; r++) {
            int offset = headerLength + r * recordLength;
            if (offset + recordLength > b.limit()) {
                break;
            }
            if (b.get(offset) == '*') {
                continue;
            }
            List<Object> row = new ArrayList<Object>();
            int fieldOffset = offset + 1;
            for (int f = 0; f < types.size(); f++) {
                byte[] raw = new byte[lengths.get(f)];
                for (int i = 0; i < raw.length; i++) {
                    raw[i] = b.get(fieldOffset + i);
                }
                row.add(value(types.get(f), new String(raw, charset).trim(), lengths.get(f), decimals.get(f)));
                fieldOffset += raw.length;
            }
            table.rows.add(row);
        }
        return table;
    }

    private static Class<?> binding(char type, int length, int decimalCount) {
        switch (Character.toUpperCase(type)) {
            case 'N':
            case 'F':
                return decimalCount > 0 ? Double.class : length < 10 ? Integer.class : Long.class;
            case 'D':
                return java.util.Date.class;
            case 'L':
                return Boolean.class;
            default:
                return String.class;
        }
    }

    private static Object value(char type, String text, int length, int decimalCount) {
        if (text.isEmpty()) {
            return type == 'C' ? "" : null;
        }
        try {
            switch (Character.toUpperCase(type)) {
                case 'N':
                case 'F':
                    if (decimalCount == 0 && text.indexOf('.') < 0) {
                        return length < 10 ? (Object) Integer.valueOf(text) : (Object) Long.valueOf(text);
                    }
                    return Double.valueOf(text);
                case 'D':
                    return new SimpleDateFormat("yyyyMMdd").parse(text);
                case 'L':
                    return "TtYy".indexOf(text.charAt(0)) >= 0;
                default:
                    return text;
            }
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }
}
