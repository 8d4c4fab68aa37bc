package com.torrerio.services.ietf.geojson;

/**
 * MultiPoint 类型支持GeoJSON 规范。
 * MultiPoint 类型有一个 coordinates 成员，表示一个点的图形.
 * coordinates 成员是一个由多个点的数组组成的数组。
 *
 *
 */
public class MultiPoint extends Geometry<MultiPoint, double[][]> {

    /**
     * 构造函数：创建 MultiPoint 对象
     */
    public MultiPoint(){
        this.type = GeoJSONType.MultiPoint;
    }

}
