package com.torrerio.services.ietf.geojson;

/**
 * GeoJSON 对象的基类
 */
public abstract class BaseObject {
    /**
     * GeoJSON 对象类型
     */
    public GeoJSONType type;
}
