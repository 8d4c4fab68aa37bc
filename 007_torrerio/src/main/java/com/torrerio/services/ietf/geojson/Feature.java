/*
 * Mutable GeoJSON Feature model with public fields and fluent setters. Each setter stores its
 * argument and returns this, so calls chain, as in new
 * Feature().id(..).geometry(..).properties(..).
 */
package com.torrerio.services.ietf.geojson;

import java.util.Map;

/**
 * Feature 类型支持GeoJSON规范：带有标识、几何对象及属性的要素。
 */
public class Feature extends BaseObject {

    /**
     * 要素标识
     */
    public String id;

    /**
     * 几何对象
     */
    public Geometry<?, ?> geometry;

    /**
     * 属性
     */
    public Map<String, Object> properties;

    public Feature() {
        // Sets the type field inherited from BaseObject, so every Feature, subclasses included,
        // starts out marked as the Feature type.
        this.type = GeoJSONType.Feature;
    }

    public Feature id(String id) {
        this.id = id;
        return this;
    }

    public Feature geometry(Geometry<?, ?> geometry) {
        this.geometry = geometry;
        return this;
    }

    public Feature properties(Map<String, Object> properties) {
        this.properties = properties;
        return this;
    }
}
