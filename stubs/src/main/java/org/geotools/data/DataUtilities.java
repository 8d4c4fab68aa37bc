// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.feature.SchemaException;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeatureType;

/** Feature type helpers. */
public final class DataUtilities {

    private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();

    static {
        for (Class<?> type : new Class<?>[] {Integer.class, Double.class, String.class, Long.class, Float.class,
                Boolean.class, Geometry.class, Point.class, LineString.class, Polygon.class, MultiPoint.class,
                MultiLineString.class, MultiPolygon.class}) {
            TYPES.put(type.getSimpleName().toLowerCase(), type);
        }
        TYPES.put("int", Integer.class);
        TYPES.put("0", Integer.class);
        TYPES.put("0.0", Double.class);
        TYPES.put("\"\"", String.class);
    }

    private DataUtilities() {
    }

    /**
     * A feature type from a specification "name:Type,name:Type,...": Type is a class name (Integer or
     * int, Double, String, Long, Float, Boolean, Geometry, Point, LineString, Polygon and their Multi
     * forms) or a sample value (0 for Integer, 0.0 for Double, "" for String). The first geometry
     * attribute is the default geometry.
     */
    public static SimpleFeatureType createType(String typeName, String typeSpec) throws SchemaException {
        List<String> names = new ArrayList<String>();
        String geometryName = null;
        Class<?> geometryBinding = Geometry.class;
        for (String attribute : typeSpec.split(",")) {
            int colon = attribute.indexOf(':');
            String name = (colon < 0 ? attribute : attribute.substring(0, colon)).trim();
            String typeText = colon < 0 ? "String" : attribute.substring(colon + 1).trim();
            Class<?> type = TYPES.get(typeText.toLowerCase());
            if (name.isEmpty() || type == null) {
                throw new SchemaException("Could not read attribute '" + attribute + "' of " + typeSpec);
            }
            if (geometryName == null && Geometry.class.isAssignableFrom(type)) {
                geometryName = name;
                geometryBinding = type;
            }
            names.add(name);
        }
        return new SimpleFeatureTypeImpl(typeName, names, geometryName, geometryBinding);
    }
}
