/*
 * Turns lists of features or markers into a GeoJSON FeatureCollection string in WGS84 coordinates,
 * with a title, description and optional display style for each feature. toFeatureCollection and
 * toMarkerCollection wrap each item in a GeoJsonItem adapter. reprojectFunction attaches a
 * coordinate transform to each adapter unless the source code is already EPSG:4326.
 * toJsonCollection passes every adapter through toFeatureJson, which builds the properties,
 * geometry and style objects with toGeoJsonType, toCoordinates and parseStyle. serializeCollection
 * then wraps the results in the collection root.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.Feature;
import com.torrerio.iportal.web.commontypes.Geometry;
import com.torrerio.iportal.web.commontypes.Marker;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.referencing.CRS;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * wgs84 格式的 GeoJson 与 EPSG:3857 等坐标转换。
 *
 */
final class GeoJsonConverter {

    /**
     * These keys are written the same way into both the properties object and the dv_v5_markerInfo
     * object of each feature; the image and URL entries are always empty strings.
     */
    private static final String TITLE_KEY = "dataViz_title";
    private static final String DESCRIPTION_KEY = "dataViz_description";
    private static final String IMG_URL_KEY = "dataViz_imgUrl";
    private static final String URL_KEY = "dataViz_url";
    private static final String PROPERTIES_KEY = "properties";
    private static final String EMPTY_STRING = "";
    /**
     * These lower-case names are matched in toCoordinates and toGeoJsonType after the incoming
     * type is lower-cased with Locale.ENGLISH, so "POINT" and "Point" both match.
     */
    private static final String POINT_NAME = "point";
    private static final String LINE_NAME = "line";
    private static final String POLYGON_NAME = "polygon";
    private static final String STROKE_WIDTH_KEY = "strokeWidth";
    private static final String STROKE_COLOR_KEY = "strokeColor";
    private static final String STROKE_OPACITY_KEY = "strokeOpacity";
    private static final String FILL_COLOR_KEY = "fillColor";
    private static final String FILL_OPACITY_KEY = "fillOpacity";
    private static final String LINE_CAP_KEY = "lineCap";
    private static final String WGS84_CODE = "EPSG:4326";
    private static final String WEB_MERCATOR_CODE = "EPSG:3857";
    /**
     * Both systems are decoded once during class initialization; if decodeCrs throws here, the
     * class fails to initialize and every later use of it fails.
     */
    private static final CoordinateReferenceSystem WGS84_CRS = decodeCrs(WGS84_CODE);
    private static final CoordinateReferenceSystem WEB_MERCATOR_CRS = decodeCrs(WEB_MERCATOR_CODE);

    private GeoJsonConverter() {
    }

    /**
     * Each Feature is wrapped in a FeatureAdapter and reprojected from coordinateSystem to WGS84
     * unless the code is already EPSG:4326. The result is null when the list is empty or when no
     * feature has a geometry type.
     */
    static String toFeatureCollection(List<Feature> featureList, String coordinateSystem) {
        Function<Feature, GeoJsonItem> toGeoJsonItem = feature -> new FeatureAdapter(feature);
        return toJsonCollection(featureList, reprojectFunction(toGeoJsonItem, coordinateSystem));
    }

    /**
     * The adapter is returned unchanged for EPSG:4326. Otherwise one MathTransform to WGS84 is
     * found per call and set as every item's reprojector, so the lookup happens once for the whole
     * list rather than once per item. EPSG:3857 reuses the preloaded system; any other code is
     * decoded again on each call.
     */
    private static <T> Function<T, GeoJsonItem> reprojectFunction(Function<T, GeoJsonItem> toGeoJsonItem, String coordinateSystem) {
        if (WGS84_CODE.equals(coordinateSystem)) {
            return toGeoJsonItem;
        }

        CoordinateReferenceSystem sourceSystem;
        if (WEB_MERCATOR_CODE.equals(coordinateSystem)) {
            sourceSystem = WEB_MERCATOR_CRS;
        } else {
            sourceSystem = decodeCrs(coordinateSystem);
        }

        MathTransform transform;
        try {
            // The true argument asks for a lenient search, which still yields a transform when no
            // datum shift information is available.
            transform = CRS.findMathTransform(sourceSystem, WGS84_CRS, true);
        } catch (FactoryException e) {
            throw new IllegalStateException("findMathTransform " + coordinateSystem + " failed", e);
        }

        Consumer<Geometry> reprojectFunction = geometry -> transformGeometry(geometry, transform);
        return t -> {
            GeoJsonItem value = toGeoJsonItem.apply(t);
            value.reprojector = reprojectFunction;
            return value;
        };

    }

    /**
     * Every point is transformed in place and the list is written back with setPoints; a failure
     * on any single point aborts the whole geometry with IllegalStateException.
     */
    private static void transformGeometry(Geometry geometry, MathTransform transform) {
        List<Point2D> points = geometry.getPoints();

        points.forEach(point2D -> {
            DirectPosition2D source = new DirectPosition2D(point2D.x, point2D.y);
            DirectPosition2D target = new DirectPosition2D();
            try {
                transform.transform(source, target);
            } catch (MismatchedDimensionException | TransformException e) {
                throw new IllegalStateException("transform  failed", e);
            }
            // The output is stored with its axes swapped: the transform's second ordinate becomes
            // x and its first becomes y. For example, a result of (30.5, 120.1) is stored as
            // x=120.1, y=30.5.
            point2D.x = target.y;
            point2D.y = target.x;
        });
        geometry.setPoints(points);
    }

    /**
     * The checked FactoryException from CRS.decode is wrapped in an unchecked
     * IllegalStateException that names the code, so callers and the static initializers need no
     * try block.
     */
    private static CoordinateReferenceSystem decodeCrs(String s) {
        CoordinateReferenceSystem sourceSystem;
        try {
            sourceSystem = CRS.decode(s);
        } catch (FactoryException e) {
            throw new IllegalStateException("decode " + s + " failed", e);
        }
        return sourceSystem;
    }

    static String toMarkerCollection(List<Marker> markerList, String coordinateSystem) {
        Function<Marker, GeoJsonItem> toGeoJsonItem = marker -> new MarkerAdapter(marker);
        return toJsonCollection(markerList, reprojectFunction(toGeoJsonItem, coordinateSystem));
    }

    /**
     * 一般用于 geojson 或 markerJson。
     */
    static <T> String toJsonCollection(List<T> items, Function<T, GeoJsonItem> adapter) {
        // Null or empty input yields null rather than an empty collection. Items whose adapter
        // reports no geometry type are skipped, and if all are skipped the result is also null.
        // For example, three features of which two lack a geometry produce a collection with one
        // feature.
        if (CollectionUtils.isEmpty(items)) return null;
        List<JSONObject> features = new ArrayList<>();
        for (T item : items) {
            GeoJsonItem featureAsJson = adapter.apply(item);
            JSONObject json = toFeatureJson(featureAsJson);
            if (json != null) {
                features.add(json);
            }
        }

        if (features.isEmpty()) return null;
        return serializeCollection(features);
    }

    /**
     * Builds the FeatureCollection root with a named crs member of CRS84, matching the WGS84
     * coordinates produced by reprojectFunction, and serializes it with fastjson.
     */
    private static String serializeCollection(List<JSONObject> features) {

        JSONObject root = new JSONObject();
        root.put("type", "FeatureCollection");
        JSONObject crs3857 = new JSONObject();
        crs3857.put("name", "urn:ogc:def:crs:OGC:1.3:CRS84");
        JSONObject crs = new JSONObject();
        crs.put("type", "name");
        crs.put("properties", crs3857);
        root.put("crs", crs);
        root.put("features", features);

        return JSON.toJSONString(root);
    }

    /**
     * Geometry and id come straight from the marker. Title and description are read once in the
     * constructor, and the style is an icon style built from the marker's icon and size.
     */
    private static class MarkerAdapter extends GeoJsonItem {
        private Marker marker;
        private String title;
        private String description;

        MarkerAdapter(Marker marker) {

            this.marker = marker;
            // Without attributes, title and description stay null; only values that are present
            // but blank are replaced with the empty string.
            if (this.marker.getAttributes() != null) {
                this.title = this.marker.getAttributes().getTitle();
                if (StringUtils.isBlank(title)) {
                    title = EMPTY_STRING;
                }
                this.description = this.marker.getAttributes().getDescription();
                if (StringUtils.isBlank(description)) {
                    description = EMPTY_STRING;
                }
            }
        }

        @Override
        String geometryType() {
            return marker.getGeometry().getType();
        }

        @Override
        String description() {
            return description;
        }

        @Override
        String title() {
            return title;
        }

        @Override
        Geometry geometry() {
            return marker.getGeometry();
        }

        @Override
        JSONObject markerStyle() {
            JSONObject style = new JSONObject();
            style.put("src", marker.getIcon());
            style.put("scale", Integer.valueOf(1));
            JSONArray anchor = new JSONArray();
            anchor.add(0.5);
            anchor.add(1);
            style.put("anchor", anchor);
            // Width and height are emitted only when positive, so a zero or negative size leaves
            // the key out.
            if (marker.getWidth() > 0) {
                style.put("imgWidth", marker.getWidth());
            }
            if (marker.getHeight() > 0) {
                style.put("imgHeight", marker.getHeight());
            }
            return style;
        }

        @Override
        Object featureId() {
            return marker.getId();
        }
    }

    /**
     * Title and description are resolved once in the constructor from the attributes map. The
     * style comes from the feature's style string or from its lastStyle attribute.
     */
    private static class FeatureAdapter extends GeoJsonItem {
        private Feature feature;
        private String title;
        private String description;

        FeatureAdapter(Feature feature) {
            this.feature = feature;
            if (this.feature.getAttributes() != null) {
                this.title = stringOrNull(this.feature.getAttributes().get("title"));
                this.description = stringOrNull(this.feature.getAttributes().get("description"));
                // A properties entry, when present, must be a Map, and it takes precedence. Its
                // _smiportal_ values replace the top-level title and description even when those
                // keys are absent from it, which then leaves them blank. For example, attributes
                // {title: "A", properties: {}} end with an empty title.
                Object properties = this.feature.getAttributes().get("properties");
                if (properties != null) {
                    Map map = (Map) properties;
                    title = stringOrNull(map.get("_smiportal_title"));
                    description = stringOrNull(map.get("_smiportal_description"));
                }
            }
            // Blank or missing values become empty strings whether or not attributes existed, so
            // this adapter never reports a null title or description.
            if (StringUtils.isBlank(title)) {
                title = EMPTY_STRING;
            }
            if (StringUtils.isBlank(description)) {
                description = EMPTY_STRING;
            }
        }

        @Override
        String geometryType() {
            // A null geometry yields a null type, which makes toFeatureJson skip the feature.
            return feature.geometry == null ? null : feature.geometry.getType();
        }

        @Override
        String description() {
            return description;
        }

        @Override
        String title() {
            return title;
        }

        @Override
        Geometry geometry() {
            return feature.geometry;
        }

        @Override
        JSONObject markerStyle() {
            // A lastStyle attribute, serialized to JSON text, overrides feature.style; when
            // neither is present, no style is attached.
            String style = feature.style;
            if (feature.getAttributes() != null) {
                if (feature.getAttributes().get("lastStyle") != null) {
                    style = JsonConverter.toJson(feature.getAttributes().get("lastStyle"));
                }
            }
            if (style != null) {
                // feature.geometry is non-null here, because toFeatureJson asks for the style only
                // after geometryType has returned a type.
                return parseStyle(style, feature.geometry.getType());
            }
            return null;
        }

        @Override
        Object featureId() {
            return feature.getId();
        }
    }

    /**
     * Common view over markers and features that toFeatureJson reads. The reprojector defaults to
     * a no-op and is replaced by the wrapper from reprojectFunction when coordinates need
     * transforming.
     */
    private static abstract class GeoJsonItem {
        private Consumer<Geometry> reprojector = geometry -> {
        };

        abstract String geometryType();

        abstract String description();

        abstract String title();

        /**
         * The reprojector is applied to the geometry object itself, and that same object is
         * returned; toFeatureJson calls this once per item.
         */
        Geometry transformedGeometry() {
            final Geometry geometry = geometry();
            reprojector.accept(geometry);
            return geometry;
        }

        abstract Geometry geometry();

        abstract JSONObject markerStyle();

        abstract Object featureId();
    }


    /**
     * Items without a geometry type return null, so toJsonCollection drops them. The type is
     * converted before the coordinates are reprojected, and the style is read last. An
     * unrecognized type gives a null GeoJSON type and an empty coordinate array.
     */
    private static JSONObject toFeatureJson(GeoJsonItem item) {
        if (item.geometryType() == null) return null;
        JSONObject feature = new JSONObject();
        feature.put("type", "Feature");
        String title = item.title();
        String description = item.description();

        JSONObject properties = new JSONObject();
        properties.put(TITLE_KEY, title);
        properties.put(DESCRIPTION_KEY, description);
        properties.put(IMG_URL_KEY, EMPTY_STRING);
        properties.put(URL_KEY, EMPTY_STRING);
        feature.put(PROPERTIES_KEY, properties);

        JSONObject markerInfo = new JSONObject();
        markerInfo.put(TITLE_KEY, title);
        markerInfo.put(DESCRIPTION_KEY, description);
        markerInfo.put(IMG_URL_KEY, EMPTY_STRING);
        markerInfo.put(URL_KEY, EMPTY_STRING);
        feature.put("dv_v5_markerInfo", markerInfo);

        JSONObject geometry = new JSONObject();
        geometry.put("type", toGeoJsonType(item.geometryType()));
        JSONArray coordinates = toCoordinates(item.transformedGeometry());
        geometry.put("coordinates", coordinates);
        feature.put("geometry", geometry);

        JSONObject markerStyle = item.markerStyle();


        if (markerStyle != null) {
            feature.put("dv_v5_markerStyle", markerStyle);
        }

        feature.put("id", item.featureId());
        return feature;
    }

    /**
     * Any non-null value goes through String.valueOf, so the number 5 becomes "5"; null stays null
     * so that the blank checks in FeatureAdapter can replace it.
     */
    private static String stringOrNull(Object value) {
        return value == null ? null : String.valueOf(value);
    }


    /**
     * Translates an input style JSON into the output style for the geometry's lower-cased type,
     * reading numeric fields with getDouble. A type other than point, line or polygon yields an
     * empty object, which toFeatureJson still attaches.
     */
    private static JSONObject parseStyle(String styleJson, String geometryType) {

        JSONObject result = new JSONObject();
        JSONObject style = JSON.parseObject(styleJson);

        switch (geometryType.toLowerCase(Locale.ENGLISH)) {
            case "point": {
                String externalGraphic = style.getString("externalGraphic");
                // A non-blank externalGraphic makes the point an icon with a fixed scale and
                // anchor; otherwise the point is drawn from radius, fill and stroke values.
                if (StringUtils.isNotBlank(externalGraphic)) {
                    result.put("src", externalGraphic);
                    result.put("scale", Integer.valueOf(1));
                    JSONArray anchor = new JSONArray();
                    anchor.add(0.5);
                    anchor.add(1);
                    result.put("anchor", anchor);
                } else {
                    result.put("radius", style.getDouble("pointRadius"));
                    result.put(FILL_COLOR_KEY, style.getString("fillColor"));
                    result.put(FILL_OPACITY_KEY, style.getDouble("fillOpacity"));
                    result.put(STROKE_COLOR_KEY, style.getString("strokeColor"));
                    result.put(STROKE_OPACITY_KEY, style.getDouble("strokeOpacity"));
                    result.put(STROKE_WIDTH_KEY, style.getDouble("strokeWidth"));
                }
                break;
            }
            case "line": {
                result.put(STROKE_COLOR_KEY, style.getString("strokeColor"));
                result.put(STROKE_OPACITY_KEY, style.getDouble("strokeOpacity"));
                result.put(STROKE_WIDTH_KEY, style.getDouble("strokeWidth"));
                result.put(LINE_CAP_KEY, style.getString("lineCap"));
                result.put("lineDash", style.getString("dashStyle"));
                break;
            }
            case "polygon": {
                result.put(FILL_COLOR_KEY, style.getString("fillColor"));
                result.put(FILL_OPACITY_KEY, style.getDouble("fillOpacity"));
                result.put(STROKE_COLOR_KEY, style.getString("strokeColor"));
                result.put(STROKE_OPACITY_KEY, style.getDouble("strokeOpacity"));
                result.put(STROKE_WIDTH_KEY, style.getDouble("strokeWidth"));
                result.put(LINE_CAP_KEY, style.getString("lineCap"));
                result.put("lineDash", style.getString("dashStyle"));
                break;
            }
        }

        return result;
    }

    private static JSONArray toCoordinates(Geometry geometry) {

        // Each point becomes an [x, y] pair. A point type returns the first pair alone, a line
        // returns all pairs, and a polygon wraps them as a single ring without adding a closing
        // point. For example, polygon points (0,0), (1,0), (1,1) give [[[0,0],[1,0],[1,1]]]. A
        // point geometry with no points makes getJSONArray(0) throw.
        List<Point2D> points = geometry.getPoints();
        String geometryType = geometry.getType();
        String geometryTypeLowerCase = geometryType.toLowerCase(Locale.ENGLISH);
        JSONArray pointsArray = new JSONArray();
        for (Point2D point2D : points) {
            JSONArray point = new JSONArray();
            point.add(point2D.x);
            point.add(point2D.y);
            pointsArray.add(point);
        }
        switch (geometryTypeLowerCase) {
            case POINT_NAME: {
                return pointsArray.getJSONArray(0);
            }
            case LINE_NAME: {
                return pointsArray;
            }
            case POLYGON_NAME: {
                JSONArray polygonPointArray = new JSONArray();
                polygonPointArray.add(pointsArray);
                return polygonPointArray;
            }
            default: {
                // 应该不会执行到这里。
                return new JSONArray();
            }
        }
    }

    /**
     * Maps type names to GeoJSON names without regard to case; any other value, for example
     * "circle", returns null.
     */
    private static String toGeoJsonType(String geometryType) {

        String geoJsonType = null;
        String geometryTypeLowerCase = geometryType.toLowerCase(Locale.ENGLISH);

        switch (geometryTypeLowerCase) {
            case POINT_NAME: {
                geoJsonType = "Point";
                break;
            }
            case LINE_NAME: {
                geoJsonType = "LineString";
                break;
            }
            case POLYGON_NAME: {
                geoJsonType = "Polygon";
                break;
            }
            default:

        }
        return geoJsonType;
    }
}
