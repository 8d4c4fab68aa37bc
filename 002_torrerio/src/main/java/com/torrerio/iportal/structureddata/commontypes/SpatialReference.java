/*
 * Coordinate system given as WKT text, an extent list and a numeric code, all public and unset by
 * default.
 */
package com.torrerio.iportal.structureddata.commontypes;

import java.util.List;

/**
 * <p>描述：要素的坐标系参数类型</p>
 * <p>功能：定义要素坐标系参数属性</p>
 */
public class SpatialReference {
    public String wkt;
    public List<Double> extent;
    public Integer code;
}
