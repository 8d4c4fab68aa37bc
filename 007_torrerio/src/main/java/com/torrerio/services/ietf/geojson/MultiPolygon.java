package com.torrerio.services.ietf.geojson;

/**
 * MultiPolygon 类型支持 GeoJSON 规范。
 * MultiPolygon 类型有一个 coordinates 成员，表示一组坐标。它代表一个多边形的形状。
 * coordinates 成员是一个数组的数组的数组，该数组由另一个数组来描述。
 *
 *
 */
public class MultiPolygon extends Geometry<MultiPolygon, double[][][][]> {

    /**
     * 构造函数：创建 MultiPolygon 对象
     */
    public MultiPolygon(){
        // coordinates nests polygon, ring, position, then ordinate, hence four array levels.
        this.type = GeoJSONType.MultiPolygon;
    }
}
