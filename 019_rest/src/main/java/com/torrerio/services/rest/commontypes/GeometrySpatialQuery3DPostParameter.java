/*
 * Request parameters for 3D clipping, in which both the geometry being clipped and the geometry
 * that clips are given a bottom altitude and an extended height. The fields pair up through their
 * Source and Operate suffixes, and all four numbers default to 0.0.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * 立体裁剪用于 GeometrySpatialQuery3DResource 立体裁剪操作 参数类
 */
public class GeometrySpatialQuery3DPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用于被裁剪的图层中的对象
     */
    public Geometry sourceGeometry;
    /**
     * 源几何对象底面高程
     */
    public double bottomAltitudeSource;
    /**
     * 源几何对象高度
     */
    public double extendedHeightSource;
    /**
     * 用于裁剪目标图层对象的三维模型
     */
    public Geometry operateGeometry;
    /**
     * 参与立体裁剪对象的底面高程
     */
    public double bottomAltitudeOperate;
    /**
     * 参与立体裁剪对象的高度
     */
    public double extendedHeightOperate;
}
