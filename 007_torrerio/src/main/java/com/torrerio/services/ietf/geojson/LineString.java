package com.torrerio.services.ietf.geojson;

/**
 * LineString 类型支持GeoJSON 规范。
 * 该类型有一个coordinates成员，表示一组坐标，描述线条的图形。
 * coordinates成员是一个数组，该数组由两个或多个元素来描述。
 *
 */
public class LineString extends Geometry<LineString, double[][]> {

    /**
     * 构造函数：创建 LineString 对象
     */
    public LineString(){
        // coordinates is double[][], one position per row, e.g. {{0,0},{2,1}}.
        this.type = GeoJSONType.LineString;
    }

}
