/*
 * Converts geometry and feature objects between the GeoJSON classes of this package and the
 * commontypes model, in both directions. GeoJSON text enters through toIserverObject, which parses
 * it with jsonConverter and hands each feature to toIserverFeature and each geometry to
 * toIserverGeometry. Those flatten nested coordinate arrays into one points array plus a parts
 * array of per-part point counts. The reverse path starts at fromIserverObject, which picks an
 * overload by runtime type. The feature, query-result and collection overloads all end in
 * fromiServerFeature and fromiServerGeometry, which cut the flat points back into parts using the
 * parts counts.
 */
package com.torrerio.services.ietf.geojson;

import com.alibaba.fastjson.JSON;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.FeatureWithEPSGCode;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Converter {

    /**
     * Used only by toIserverObject to parse text into the GeoJSON class chosen from classMapping;
     * setJsonConverter can replace it.
     */
    private JsonConverter jsonConverter = new JsonConverter();

    /**
     * 映射字典, 用于将 iServer 对象类型映射为对应的 GeoJSON 对象类型
     *
     * @see JsonConverter#to(String, Class)
     */
    private static Map<Class, Class> classMapping = new HashMap<Class, Class>();

    static {
        // These four source classes are the only ones toIserverObject accepts. Array classes map
        // to array classes, so a JSON array of features parses straight into Feature[] and is then
        // converted element by element.
        classMapping.put(com.torrerio.services.components.commontypes.Feature.class, Feature.class);
        classMapping.put(com.torrerio.services.components.commontypes.Feature[].class, Feature[].class);
        classMapping.put(com.torrerio.services.components.commontypes.Geometry.class, Geometry.class);
        classMapping.put(com.torrerio.services.components.commontypes.Geometry[].class, Geometry[].class);
    }


    @SuppressWarnings("unchecked")
    public <T> T toIserverObject(String geojson, Class<T> clazz) {
        // The lookup uses exact class equality, so a subclass of the commontypes Feature or
        // Geometry, or any other type, is rejected here before any parsing happens.
        Class target = classMapping.get(clazz);
        if (target == null) {
            throwUnsupportedClass(clazz);
        }

        // The parsed object's runtime type, not clazz, drives the branches below; a clazz of
        // Feature[] yields a Feature[] and takes the array branch.
        Object geoObj = jsonConverter.to(geojson, target);

        if (geoObj instanceof Feature) {
            return (T) toIserverFeature((Feature) geoObj);
        } else if (geoObj instanceof Geometry) {
            return (T) toIserverGeometry((Geometry) geoObj);
        } else if (geoObj instanceof Feature[]) {

            Feature[] geoFeatures = (Feature[]) geoObj;
            com.torrerio.services.components.commontypes.Feature[] features =
                    new com.torrerio.services.components.commontypes.Feature[geoFeatures.length];

            // Each element converts on its own; a null element in the parsed array becomes a null
            // entry, because toIserverFeature returns null for null.
            for (int i = 0; i < geoFeatures.length; i++) {
                features[i] = toIserverFeature(geoFeatures[i]);
            }

            return (T) features;
        } else if (geoObj instanceof Geometry[]) {

            Geometry[] geoGeometries = (Geometry[]) geoObj;
            com.torrerio.services.components.commontypes.Geometry[] geometries =
                    new com.torrerio.services.components.commontypes.Geometry[geoGeometries.length];

            for (int i = 0; i < geoGeometries.length; i++) {
                geometries[i] = toIserverGeometry(geoGeometries[i]);
            }

            return (T) geometries;
        } else {
            throwUnsupportedClass(clazz);
        }

        // throwUnsupportedClass always throws, so this return is never reached; it only gives Java
        // a return on every path.
        return null;
    }

    /**
     * An id that parses as an int goes to the integer ID, so "42" becomes 42. Any
     * other non-blank id goes to stringID. A null or blank id sets neither.
     */
    public com.torrerio.services.components.commontypes.Feature toIserverFeature(final Feature geoFeature) {

        if (geoFeature == null) {
            return null;
        }

        com.torrerio.services.components.commontypes.Feature feature =
                new com.torrerio.services.components.commontypes.Feature();
        if (NumberUtils.isParsable(geoFeature.id)) {
            try {
                feature.setID(Integer.valueOf(geoFeature.id));
            } catch (NumberFormatException e) {
                feature.stringID = geoFeature.id;
            }
        } else if (StringUtils.isNotBlank(geoFeature.id)) {
            feature.stringID = geoFeature.id;
        }

        // A null properties map leaves fieldNames and fieldValues unset; an empty map gives two
        // empty arrays.
        if (geoFeature.properties != null) {
            // Names and values come from the keySet and values views of the same unmodified map,
            // so index i in both arrays refers to the same property.
            feature.fieldNames = geoFeature.properties.keySet().toArray(new String[0]);

            final Collection propertyValues = geoFeature.properties.values();
            feature.fieldValues = new String[propertyValues.size()];

            int index = 0;
            for (Object value : propertyValues) {
                // Strings are copied as they are and everything else is serialized with fastjson,
                // so a number 5 becomes "5", true becomes "true" and a nested object becomes its
                // JSON text.
                if (value instanceof String) {
                    feature.fieldValues[index] = (String) value;
                } else {
                    feature.fieldValues[index] = JSON.toJSONString(value);
                }
                index++;
            }
            feature.fieldNames = geoFeature.properties.keySet().toArray(new String[0]);
        }

        // A null geometry stays null through toIserverGeometry, so features without a geometry are
        // accepted.
        feature.geometry = toIserverGeometry(geoFeature.geometry);

        return feature;
    }

    public com.torrerio.services.components.commontypes.Geometry toIserverGeometry(final Geometry<?, ?> geoGeometry) {
        if (geoGeometry == null) {
            return null;
        }

        // The cast in each branch relies on the type field agreeing with the object's class; any
        // other type value falls to default and throws IllegalArgumentException naming it.
        switch (geoGeometry.type) {
            case Point:
                return toIserverPointGeometry((Point) geoGeometry);
            case LineString:
                return toIserverLineGeometry((LineString) geoGeometry);
            case MultiLineString:
                return toIserverMultiLineGeometry((MultiLineString) geoGeometry);
            case Polygon:
                return toIserverPolygonGeometry((Polygon) geoGeometry);
            case MultiPolygon:
                return toIserverMultiPolygonGeometry((MultiPolygon) geoGeometry);
            case MultiPoint:
                return toIserverMultiPointGeometry((MultiPoint) geoGeometry);
            default:
                throw new IllegalArgumentException(StringUtils.join(
                        "Unsupported GeoJsonGeometryType '", geoGeometry.type.name(), "'."));
        }
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverPointGeometry(Point point) {
        com.torrerio.services.components.commontypes.Geometry geometry =
                new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.POINT;
        // Only x and y are read, so a third coordinate such as altitude is dropped. parts {1}
        // marks a single part that holds one point.
        geometry.points = new Point2D[] {new Point2D(point.coordinates[0], point.coordinates[1])};
        geometry.parts = new int[] {1};
        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverMultiPointGeometry(MultiPoint point) {
        com.torrerio.services.components.commontypes.Geometry geometry =
                new com.torrerio.services.components.commontypes.Geometry();
        // Each GeoJSON point becomes its own one-point part under the POINT type, so three points
        // give parts {1, 1, 1} and three entries in points.
        geometry.type = GeometryType.POINT;
        geometry.points = new Point2D[point.coordinates.length];
        geometry.parts = new int[point.coordinates.length];

        for (int i = 0; i < point.coordinates.length; i++) {
            double[] coor = point.coordinates[i];
            geometry.points[i] = new Point2D(coor[0], coor[1]);
            geometry.parts[i] = 1;
        }

        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverLineGeometry(LineString line) {
        com.torrerio.services.components.commontypes.Geometry geometry =
                new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.LINE;
        // A LineString is one part whose count is its coordinate count; for example, 4 coordinates
        // give parts {4}.
        geometry.parts = new int[] {line.coordinates.length};
        geometry.points = new Point2D[line.coordinates.length];

        for (int i = 0; i < line.coordinates.length; i++) {
            double[] coor = line.coordinates[i];
            geometry.points[i] = new Point2D(coor[0], coor[1]);
        }

        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverMultiLineGeometry(MultiLineString multiLine) {
        com.torrerio.services.components.commontypes.Geometry geometry =
                new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.LINE;

        // Each line becomes one part, in input order.
        applyPartCoordinates(geometry, multiLine.coordinates);

        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverPolygonGeometry(Polygon polygon) {
        com.torrerio.services.components.commontypes.Geometry geometry =
                new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.REGION;

        // Each ring becomes its own part in input order. A square with one triangular hole, both
        // written with closing points, gives parts {5, 4} and 9 points.
        applyPartCoordinates(geometry, polygon.coordinates);

        return geometry;
    }

    private com.torrerio.services.components.commontypes.Geometry toIserverMultiPolygonGeometry(MultiPolygon polygon) {
        com.torrerio.services.components.commontypes.Geometry geometry =
                new com.torrerio.services.components.commontypes.Geometry();

        geometry.type = GeometryType.REGION;

        // 将所有多边形的各个环依次展开, 合并到同一组 parts 和 points 中
        final List<Integer> parts = Lists.newArrayList();
        final List<Point2D> points = Lists.newArrayList();

        // Polygon boundaries are not kept. Two polygons, the first with rings of 5 and 4 points
        // and the second with one ring of 5, give parts {5, 4, 5} and 14 points.
        for (double[][][] coordinates : polygon.coordinates) {

            for (double[][] c : coordinates) {
                parts.add(c.length);

                for (double[] ds : c) {
                    points.add(new Point2D(ds[0], ds[1]));
                }
            }
        }

        // When there are no rings at all, points and parts are left unassigned rather than set to
        // empty arrays.
        if (points.size() != 0) {
            geometry.points = new Point2D[points.size()];
            points.toArray(geometry.points);
        }

        if (parts.size() != 0) {
            geometry.parts = new int[parts.size()];

            for (int i = 0; i < parts.size(); i++) {
                geometry.parts[i] = parts.get(i);
            }
        }

        return geometry;
    }

    /**
     * 根据多线/多面坐标列表类型设置 Parts 和 Points 字段
     *
     * @param coordinates 各部分的坐标数组
     */
    private void applyPartCoordinates(com.torrerio.services.components.commontypes.Geometry geometry,
                                      double[][][] coordinates) {
        geometry.parts = new int[coordinates.length];
        List<Point2D> point2DList = Lists.newArrayList();

        // parts[i] is the length of coordinates[i] and points is every part concatenated. For
        // example, [[a, b], [c, d, e]] gives parts {2, 3} and points a, b, c, d, e.
        for (int i = 0; i < coordinates.length; i++) {
            double[][] part = coordinates[i];
            geometry.parts[i] = part.length;

            for (int j = 0; j < part.length; j++) {
                double[] point = part[j];
                // Only the first two values of each position are kept.
                point2DList.add(new Point2D(point[0], point[1]));
            }
        }
        geometry.points = point2DList.toArray(new Point2D[0]);
    }

    @SuppressWarnings("unchecked")
    public Object fromIserverObject(Object obj) {

        // Checks run from most specific to least: single objects, then arrays, collections, maps
        // and a lone QueryResult. Anything left over throws IllegalArgumentException.
        if (obj instanceof com.torrerio.services.components.commontypes.Feature) {
            return this.fromiServerFeature((com.torrerio.services.components.commontypes.Feature) obj);
        } else if (obj instanceof com.torrerio.services.components.commontypes.Geometry) {
            return this.fromiServerGeometry((com.torrerio.services.components.commontypes.Geometry) obj);
        }

        Class clazz = obj.getClass();

        if (obj.getClass().isArray()) {

            // The component type must equal the class exactly, so an array declared with a
            // subclass element type reaches the throw.
            if (clazz.getComponentType().equals(com.torrerio.services.components.commontypes.Feature.class)) {
                return this.fromiServerFeatures((com.torrerio.services.components.commontypes.Feature[]) obj);
            } else if (clazz.getComponentType().equals(com.torrerio.services.components.commontypes.Geometry.class)) {
                return this.fromiServerGeometrys((com.torrerio.services.components.commontypes.Geometry[]) obj);
            } else {
                throwUnsupportedClass(clazz);
            }
        }


        if (obj instanceof Collection) {
            Collection collection = (Collection) obj;

            // An empty collection returns null, since there is no first element to choose a
            // conversion from.
            if (collection.size() == 0) {
                return null;
            }

            // Only the first element is inspected, and the whole collection is cast to match it.
            Object first = collection.iterator().next();

            if (first instanceof com.torrerio.services.components.commontypes.Feature) {
                // When the first feature carries an EPSG code, that code sets the crs of the whole
                // collection; codes on later elements are not read.
                if (first instanceof FeatureWithEPSGCode) {
                    return this.fromiServerFeatures(
                            (Collection<com.torrerio.services.components.commontypes.Feature>) obj, null, false,
                            ((FeatureWithEPSGCode) first).epsgCode);
                } else {
                    return this.fromiServerFeatures(
                            (Collection<com.torrerio.services.components.commontypes.Feature>) obj);
                }
            } else if (first instanceof com.torrerio.services.components.commontypes.Geometry) {
                return this.fromiServerGeometrys(
                        (Collection<com.torrerio.services.components.commontypes.Geometry>) obj);
            } else if (first instanceof QueryResult) {
                return fromiServerQueryResults((Collection<QueryResult>) obj);
            } else {
                throwUnsupportedClass(clazz);
            }
        }

        if (obj instanceof Map) {
            Map collection = (Map) obj;

            // findAny tests one arbitrary value of the map. An empty map, or one whose tested
            // value is not a QueryResult, falls through to the later checks and ends in the throw.
            if (collection.values().stream().findAny().orElse(null) instanceof QueryResult) {
                return fromiServerQueryResults((Map<Layer, QueryResult>) obj);
            }
        }

        if (obj instanceof QueryResult) {
            return fromiServerQueryResult((QueryResult) obj);
        }

        throwUnsupportedClass(clazz);
        return null;
    }

    private void throwUnsupportedClass(Class<?> clazz) {
        // Callers of toIserverObject and fromIserverObject get this IllegalArgumentException, with
        // the class in its message, instead of a cast failure.
        throw new IllegalArgumentException("class " + clazz + " is not supported by GeoJsonConverter");
    }

    public FeatureCollection fromiServerFeatures(com.torrerio.services.components.commontypes.Feature[] features) {
        // Converts with no feature type, no id prefix and no crs.
        return fromiServerFeatures(features, null, false, null);
    }

    public FeatureCollection fromiServerFeatures(final com.torrerio.services.components.commontypes.Feature[] features,
            final FeatureType featureType, boolean addFeatureIDPrefix, String epsgCode) {
        if (features == null) {
            return null;
        }

        FeatureCollection geoFeatureCollection = new FeatureCollection();

        // crs stays null unless an EPSG code is given.
        geoFeatureCollection.crs = createCrs(epsgCode);

        geoFeatureCollection.features = new Feature[features.length];

        for (int i = 0; i < features.length; i++) {
            // Null elements stay null in the output array at the same index.
            geoFeatureCollection.features[i] = fromiServerFeature(features[i], featureType, addFeatureIDPrefix);
        }

        return geoFeatureCollection;
    }

    /**
     * A blank code gives a null crs. The code "4326" gives {"type": "name", "properties": {"name":
     * "urn:ogc:def:crs:EPSG::4326"}}.
     */
    private Map<String, Object> createCrs(String epsgCode) {
        if (StringUtils.isBlank(epsgCode)) {
            return null;
        } else {
            Map<String, Object> crs = new HashMap<>();

            crs.put("type", "name");

            Map<String, Object> properties = new HashMap<>();
            properties.put("name", String.format("urn:ogc:def:crs:EPSG::%s", epsgCode));
            crs.put("properties", properties);

            return crs;
        }
    }

    public FeatureCollection fromiServerFeatures(
            Collection<com.torrerio.services.components.commontypes.Feature> features) {
        return fromiServerFeatures(features, null, false);
    }

    public FeatureCollection fromiServerFeatures(
            final Collection<com.torrerio.services.components.commontypes.Feature> features,
            final FeatureType featureType, boolean addFeatureIDPrefix) {
        return fromiServerFeatures(features, featureType, addFeatureIDPrefix, null);
    }

    public FeatureCollection fromiServerFeatures(
            final Collection<com.torrerio.services.components.commontypes.Feature> features,
            final FeatureType featureType, boolean addFeatureIDPrefix, String epsgCode) {
        if (features == null) {
            return null;
        }

        // Copies the collection into an array in its iteration order and reuses the array
        // overload, so crs and per-feature conversion are handled in one place.
        final com.torrerio.services.components.commontypes.Feature[] featureArr =
                new com.torrerio.services.components.commontypes.Feature[features.size()];
        features.toArray(featureArr);
        return fromiServerFeatures(featureArr, featureType, addFeatureIDPrefix, epsgCode);
    }


    public Feature fromiServerFeature(final com.torrerio.services.components.commontypes.Feature feature) {
        return fromiServerFeature(feature, null, false);
    }

    public Feature fromiServerFeature(Layer layer, com.torrerio.services.components.commontypes.Feature feature) {
        Feature geojsonFeature = fromiServerFeature(feature, null, false);
        if (layer == null) {
            // 不包含图层信息
            return geojsonFeature;
        }
        // A blank caption falls back to name, so a layer with caption "" and name "Roads" gives
        // the layer name "Roads".
        String layerName = StringUtils.defaultIfBlank(layer.caption, layer.name);
        return new FeatureWithLayerName(geojsonFeature).layerName(layerName);
    }

    public Feature fromiServerFeature(final com.torrerio.services.components.commontypes.Feature feature,
            final FeatureType featureType, boolean addFeatureIDPrefix) {
        if (feature == null) {
            return null;
        }

        Feature geoFeature;
        String id;

        // A non-negative integer ID wins. Otherwise stringID is used, and it may be null, which
        // gives a feature with no id.
        if (feature.getID() >= 0) {
            id = String.valueOf(feature.getID());
        } else {
            id = feature.stringID;
        }

        if (addFeatureIDPrefix && featureType != null) {
            // For a feature type with prefix "ns" and local part "roads", id 7 becomes
            // "ns.roads.7"; a null id gets no prefix.
            String prefix = featureType.name.getPrefix() + '.' + featureType.name.getLocalPart();

            if (id != null) {
                // The prefixed id is written back into the caller's feature as well as used here.
                feature.stringID = prefix + '.' + id;
                id = feature.stringID;
            }
        }

        Geometry<?, ?> geometry = fromiServerGeometry(feature.geometry);

        geoFeature = (new Feature()).id(id).geometry(geometry)
                .properties(toPropertiesMap(feature));

        return geoFeature;
    }

    public FeatureCollection fromiServerQueryResult(QueryResult rs) {
        return fromiServerQueryResult(null, rs);
    }

    public FeatureCollection fromiServerQueryResult(Layer layer, QueryResult rs) {
        // Returns null both for a missing result and for a result whose recordsets hold no
        // features, rather than an empty collection.
        if (rs == null || rs.recordsets.length == 0) {
            return null;
        }

        Recordset[] recordsets = rs.recordsets;

        FeatureCollection geoFeatureCollection = new FeatureCollection();

        int featuresCount = 0;
        // This first pass only counts features, so the empty case can return null before anything
        // is built.
        for (int i = 0; i < recordsets.length; i++) {

            com.torrerio.services.components.commontypes.Feature[] features = recordsets[i].features;

            if (features != null) {
                featuresCount += features.length;
            }

        }

        if (featuresCount == 0) {
            return null;
        }

        // fromiServerFeature 可能会返回 null 不能事先确定 features 的大小
        final List<Feature> featureList = new LinkedList<>();

        int processedCount = 0;
        for (int i = 0; i < recordsets.length; i++) {

            com.torrerio.services.components.commontypes.Feature[] features = recordsets[i].features;

            if (features != null) {

                for (int j = 0; j < features.length; j++) {
                    // Every feature is tagged with the same layer; with a null layer no layer name
                    // is added.
                    Feature geoFeature = fromiServerFeature(layer, features[j]);

                    if (geoFeature != null) {
                        featureList.add(geoFeature);
                    }
                    processedCount++;
                }
            }
        }

        // crs is never set on collections built from query results.
        geoFeatureCollection.features = featureList.toArray(new Feature[featureList.size()]);

        return geoFeatureCollection;
    }

    public FeatureCollection fromiServerQueryResults(Collection<QueryResult> iServerResults) {
        if (iServerResults == null || iServerResults.size() == 0) {
            return null;
        }

        FeatureCollection result = null;

        for (QueryResult rs : iServerResults) {
            FeatureCollection featureCollection = fromiServerQueryResult(rs);

            // Each result is converted without a layer. The first non-null collection becomes the
            // result object and later ones are appended to its features, so feature order follows
            // the collection. If every result is empty, the method returns null.
            if (result == null) {
                result = featureCollection;
            } else if (featureCollection != null) {

                // addAll builds a new array on every merge, so the growing array is copied once
                // for each non-empty result.
                result.features = ArrayUtils.addAll(result.features, featureCollection.features);
            }
        }

        return result;
    }

    public FeatureCollection fromiServerQueryResults(Map<Layer, QueryResult> iServerResults) {
        if (iServerResults == null || iServerResults.isEmpty()) {
            return null;
        }

        // Unlike the collection overload, this returns a FeatureCollection for any non-empty map;
        // its features stay null when no layer yields a feature.
        FeatureCollection result = new FeatureCollection();

        // Layers are visited in the map's key order, which decides the order of features in the
        // result; each feature is tagged with its own layer's name.
        for (Layer layer : iServerResults.keySet()) {
            FeatureCollection featureCollection = fromiServerQueryResult(layer, iServerResults.get(layer));

            if (featureCollection != null) {
                // While result.features is still null, addAll returns a copy of the second array.
                result.features = ArrayUtils.addAll(result.features, featureCollection.features);
            }
        }

        return result;
    }

    public GeometryCollection fromiServerGeometrys(Collection<com.torrerio.services.components.commontypes
            .Geometry> geometries) {
        if (geometries == null) {
            return null;
        }
        // Copies the collection to an array and delegates, as the feature overloads do.
        final com.torrerio.services.components.commontypes.Geometry[] array = new com.torrerio
                .services.components.commontypes.Geometry[geometries
                .size()];
        geometries.toArray(array);

        return fromiServerGeometrys(array);
    }

    public GeometryCollection fromiServerGeometrys(final com.torrerio.services.components.commontypes.Geometry[]
                                                           iServerGeometries) {

        if (iServerGeometries == null) {
            return null;
        }

        GeometryCollection geoGeometryCollection = new GeometryCollection();
        geoGeometryCollection.geometries = new Geometry[iServerGeometries.length];

        for (int i = 0; i < iServerGeometries.length; i++) {
            // TEXT geometries and null entries become null members of the collection.
            geoGeometryCollection.geometries[i] = fromiServerGeometry(iServerGeometries[i]);
        }

        return geoGeometryCollection;
    }

    public Geometry<?, ?> fromiServerGeometry(final com.torrerio.services.components.commontypes.Geometry
                                                      iServerGeometry) {

        // A geometry without a type is treated like a null geometry.
        if (iServerGeometry == null || iServerGeometry.type == null) {
            return null;
        }

        if (GeometryType.POINT.equals(iServerGeometry.type)) {
            return fromiServerPoint(iServerGeometry);
        } else if (GeometryType.LINE.equals(iServerGeometry.type)) {
            return fromiServerLine(iServerGeometry);
        } else if (GeometryType.REGION.equals(iServerGeometry.type)) {
            return fromiServerRegion(iServerGeometry);
        } else if (GeometryType.TEXT.equals(iServerGeometry.type)) {
            // iServer 的文本对象不转换为 GeoJSON
            return null;
        } else {
            // Any other GeometryType throws IllegalStateException, not the
            // IllegalArgumentException used by the other converters here.
            throw new IllegalStateException(iServerGeometry.type + " is not supported to be converted to GeoJSON " +
                    "Geometry");
        }
    }

    private Map<String, Object> toPropertiesMap(final com.torrerio.services.components.commontypes.Feature feature) {
        // Either array null gives null properties, and different lengths throw. Values stay the
        // strings stored in fieldValues and are not parsed back into numbers or objects.
        if (feature.fieldNames == null || feature.fieldValues == null) {
            return null;
        } else if (feature.fieldNames.length != feature.fieldValues.length) {
            throw new IllegalArgumentException();
        }
        // LinkedHashMap keeps the order of fieldNames in the output; a repeated field name keeps
        // its last value.
        Map<String, Object> properties = Maps.newLinkedHashMap();
        for (int i = 0; i < feature.fieldNames.length; i++) {
            properties.put(feature.fieldNames[i], feature.fieldValues[i]);
        }
        return properties;
    }

    private Geometry<?, ?> fromiServerRegion(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {

        Point2D[] points = iServerGeometry.points;

        if (points == null) {
            return null;
        }


        // 有多个 parts 时, 处理为 MultiPolygon 类型
        if (iServerGeometry.parts != null && iServerGeometry.parts.length > 1) {
            // Each part becomes its own polygon with a single ring. A region stored as an outer
            // ring of 5 points and a hole of 4 therefore comes out as two polygons, not one
            // polygon with a hole.
            return fromiServerMultiRegion(iServerGeometry);
        } else {
            // With no parts or a single part, all points form one ring, and the part count itself
            // is not checked against points.
            double[][][] coordinates = toPolygonCoordinates(points, 0, points.length);
            return new Polygon().coordinates(coordinates);
        }
    }

    private Geometry<?, ?> fromiServerMultiRegion(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        Point2D[] points = iServerGeometry.points;

        int totalPointNum = points.length;
        int[] parts = iServerGeometry.parts;
        double[][][][] coordinates = new double[parts.length][][][];

        int pointCursor = 0;
        for (int i = 0; i < parts.length; i++) {
            int pointCount = parts[i];

            // Parts are read in order from a cursor into points: parts {5, 4} over 9 points take
            // indices 0 to 4, then 5 to 8. Counts adding up to more than points.length throw;
            // counts adding up to fewer leave the trailing points out.
            if (pointCursor + pointCount > totalPointNum) {
                throw new IllegalArgumentException("the point count of all parts is larger than the points length ");
            }

            coordinates[i] = toPolygonCoordinates(points, pointCursor, pointCursor + pointCount);
            pointCursor += pointCount;
        }

        return new MultiPolygon().coordinates(coordinates);
    }

    /**
     * 根据给定坐标点数组和范围，构造 Polygon 类型的 Coordinates结构
     *
     * @param points     坐标点数组信息
     * @param startIndex 满足 polygon 要求的坐标点数组起始下标(包含)
     * @param endIndex   满足 polygon 要求的坐标点数组结束下标(不包含)
     * @return [[[x1, y1], [x2, y2], [x3, y3], [x4, y4]]]
     */
    private double[][][] toPolygonCoordinates(Point2D[] points, int startIndex, int endIndex) {
        double[][][] coordinates = new double[1][][];
        // Points are copied as given and no closing point is added, so the ring is closed only if
        // the input repeats its first point.
        coordinates[0] = new double[endIndex - startIndex][];

        for (int pointIndex = 0, i = startIndex; pointIndex < endIndex - startIndex; pointIndex++, i++) {
            Point2D point = points[i];
            coordinates[0][pointIndex] = new double[] {point.x, point.y};
        }

        return coordinates;
    }

    private Geometry<?, ?> fromiServerLine(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {

        if (iServerGeometry.points == null) {
            return null;
        }

        Point2D[] points = iServerGeometry.points;

        // 有多个 parts 时, 处理为 multiLine 类型
        if (iServerGeometry.parts != null && iServerGeometry.parts.length > 1) {
            // Splits the points the same way as regions do, with each part becoming one line of
            // the MultiLineString.
            return fromiServerMultiLine(iServerGeometry);
        } else {
            // All points form one LineString, and the parts value, if present, is not consulted.
            double[][] coordinates = new double[points.length][];

            for (int i = 0; i < points.length; i++) {
                Point2D point = points[i];
                coordinates[i] = new double[] {point.x, point.y};
            }

            return new LineString().coordinates(coordinates);
        }

    }

    private Geometry<?, ?> fromiServerMultiLine(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        Point2D[] points = iServerGeometry.points;

        int totalPointNum = points.length;
        int[] parts = iServerGeometry.parts;
        double[][][] coordinates = new double[parts.length][][];

        int pointCursor = 0;
        for (int i = 0; i < parts.length; i++) {
            int pointCount = parts[i];

            // Same cursor check as in fromiServerMultiRegion.
            if (pointCursor + pointCount > totalPointNum) {
                throw new IllegalArgumentException("the point count of all parts is larger than the points length ");
            }

            coordinates[i] = toLineCoordinates(points, pointCursor, pointCursor + pointCount);

            pointCursor += pointCount;

        }

        return new MultiLineString().coordinates(coordinates);
    }


    private double[][] toLineCoordinates(Point2D[] points, int startIndex, int endIndex) {
        // endIndex is exclusive, so (points, 2, 5) copies points 2, 3 and 4.
        double[][] coordinates = new double[endIndex - startIndex][];

        for (int i = 0, pointIndex = startIndex; i < endIndex - startIndex; i++, pointIndex++) {
            Point2D point = points[pointIndex];
            coordinates[i] = new double[] {point.x, point.y};
        }
        return coordinates;
    }

    private Geometry<?, ?> fromiServerPoint(com.torrerio.services.components.commontypes.Geometry iServerGeometry) {
        // Only the first point is used, so a POINT geometry holding several points, as
        // toIserverMultiPointGeometry produces, comes back as a single Point.
        Point2D iServerPoint = iServerGeometry.points != null && iServerGeometry.points.length > 0
                ? iServerGeometry.points[0] : null;

        if (iServerPoint == null) {
            return null;
        }

        return new Point().coordinates(new double[] {iServerPoint.x, iServerPoint.y});
    }

    @VisibleForTesting
    void setJsonConverter(JsonConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }
}
