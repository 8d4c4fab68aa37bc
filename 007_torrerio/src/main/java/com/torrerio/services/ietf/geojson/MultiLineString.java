package com.torrerio.services.ietf.geojson;

/**
 * MultiLineString 类型符合 GeoJSON 规范。
 * MultiLineString 类型有一个 coordinates 成员，表示一组坐标，表示线条的图形。
 * coordinates 成员是一个数组，该数组的别一个数组来描述，由两个或更多元素组成。例如，一个MultiLineString 数组成员描述一个组组的行。
 *
 *
 */
public class MultiLineString extends Geometry<MultiLineString, double[][][]> {

    /**
     * 构造函数：创建 MultiLineString 对象
     */
    public MultiLineString(){
        // coordinates is double[][][], one position array per line, e.g.
        // {{{0,0},{1,1}},{{2,2},{3,3}}}.
        this.type = GeoJSONType.MultiLineString;
    }

}
