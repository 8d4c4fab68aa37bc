/*
 * GeoJSON type names; the constant names must match the JSON "type" strings exactly.
 */
package com.torrerio.services.ietf.geojson;

public enum GeoJSONType {
    FeatureCollection,
    Feature,
    Point,
    MultiPoint,
    LineString,
    MultiLineString,
    Polygon,
    MultiPolygon,
    GeometryCollection,
}
