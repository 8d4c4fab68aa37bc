/*
 * A Feature plus a layer name, built by copying another feature's fields.
 */
package com.torrerio.services.ietf.geojson;

/**
 * 带有所属图层名称的 GeoJSON 要素。
 */
public class FeatureWithLayerName extends Feature {

    /**
     * 图层名称
     */
    public String layerName;

    /**
     * 以给定要素的标识、几何对象和属性创建。
     */
    public FeatureWithLayerName(Feature feature) {
        // References are copied, not contents, so geometry and properties stay shared with the
        // source feature. The implicit Feature() call has already set type.
        this.id = feature.id;
        this.geometry = feature.geometry;
        this.properties = feature.properties;
    }

    public FeatureWithLayerName layerName(String layerName) {
        this.layerName = layerName;
        return this;
    }
}
