/*
 * Holds a GeoJSON collection of mixed geometries, tagged with its type at construction and filled
 * through a chainable setter.
 */
package com.torrerio.services.ietf.geojson;

/**
 * GeometryCollection 类型支持GeoJSON规范。
 *
 * <p>GeometryCollection 类的实例是一组Geometry的组合。</p>
 *
 *
 */
public class GeometryCollection extends BaseObject{

    /**
     * 构造函数：创建一个GeometryCollection对象
     */
    public GeometryCollection(){
        this.type = GeoJSONType.GeometryCollection;
    }

    /**
     * 几何对象数组
     */
    public Geometry<?,?>[] geometries;

    /**
     * 设置几何对象数组（保存其副本）
     * @param geometries 几何对象数组
     * @return GeometryCollection
     */
    public GeometryCollection geometries(Geometry<?,?>[] geometries){
        if(geometries != null){
            // Shallow copy: later replacing slots in the caller's array won't change this one, but
            // the geometries themselves stay shared.
            this.geometries = geometries.clone();
        } else {
            this.geometries = null;
        }
        return this;
    }
}
