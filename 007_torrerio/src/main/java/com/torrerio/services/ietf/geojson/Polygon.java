package com.torrerio.services.ietf.geojson;

/**
 * Polygon 类型支持GeoJSON 规范。
 * 该类型有一个 coordinates 成员，表示一组坐标，描述多边形的图形。
 * coordinates 成员是一个数据的它由另一个数组来描述数组，由两个或者多个元素组成。例如，多边形成员数组表示在多边形代表甜甜圈的情况下一组组环。
 *
 *
 */
public class Polygon extends Geometry<Polygon, double[][][]>{
    /**
     * 构造函数：创建Polygon对象
     */
    public Polygon(){
        // coordinates is double[][][], one array of positions per ring.
        this.type = GeoJSONType.Polygon;
    }
}
