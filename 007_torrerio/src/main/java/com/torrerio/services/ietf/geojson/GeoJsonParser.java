/*
 * Turns a parsed fastjson object into the matching GeoJSON class by reading its "type" field.
 * Feature is built by hand and recurses into its geometry; every other type is bound directly by
 * fastjson's toJavaObject.
 */
package com.torrerio.services.ietf.geojson;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GeoJsonParser {

    private static final String TYPE_KEY = "type";

    public static BaseObject parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String type = json.getString(TYPE_KEY);
        if (StringUtils.isBlank(type)) {
            throw new IllegalArgumentException("GeoJsonType cannot be null.");
        }
        // valueOf is case-sensitive and throws IllegalArgumentException for any name not in
        // GeoJSONType, such as "point" or "Circle".
        GeoJSONType geoJSONType = GeoJSONType.valueOf(type);
        if (geoJSONType == null) {
            throw new IllegalArgumentException("GeoJsonType cannot be null.");
        }
        switch (geoJSONType) {
            case Feature: {
                Feature feature = new Feature();
                // getString turns a numeric id into text, so 7 becomes "7".
                feature.id = json.getString("id");
                JSONObject properties = json.getJSONObject("properties");
                if (properties != null) {
                    feature.properties = properties.toJavaObject(Map.class);
                }
                // A missing geometry makes getJSONObject return null and parse returns null for
                // it, so the geometry stays unset; a non-geometry object in that position is
                // dropped as well.
                BaseObject parse = GeoJsonParser.parse(json.getJSONObject("geometry"));
                if (parse instanceof Geometry) {
                    feature.geometry = (Geometry) parse;
                }
                return feature;
            }
            case FeatureCollection:
                return json.toJavaObject(FeatureCollection.class);
            case Point:
                return json.toJavaObject(Point.class);
            case LineString:
                return json.toJavaObject(LineString.class);
            case MultiLineString:
                return json.toJavaObject(MultiLineString.class);
            case Polygon:
                return json.toJavaObject(Polygon.class);
            case MultiPolygon:
                return json.toJavaObject(MultiPolygon.class);
            case GeometryCollection:
                return json.toJavaObject(GeometryCollection.class);
            case MultiPoint:
                return json.toJavaObject(MultiPoint.class);
            default:
                throw new IllegalArgumentException(StringUtils.join("Unsupported GeoJsonType '", type, "'."));
        }
    }

}
