package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point2D;

/**
 * GeometryExtractPostParameter 用于 ExtractResource 的 HttpPost 请求参数
 */
public class GeometryExtractPostParameter extends ExtractPostParameter {

    /**
     * zValues is an array separate from points, and nothing here ties their lengths together.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 点集合
     */
    public Point2D[] points;

    /**
     * Z 值集合
     */
    public double[] zValues;

    /**
     * 栅格分辨率
     */
    public double resolution;
}
