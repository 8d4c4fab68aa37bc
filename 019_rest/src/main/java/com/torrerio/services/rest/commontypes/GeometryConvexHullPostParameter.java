/*
 * Request parameter for a convex hull operation, carrying the single GeoModel3D to process.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeoModel3D;

import java.io.Serializable;

/**
 * 几何对象凸包方法的参数类
 */
public class GeometryConvexHullPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 三维模型对象
     */
    public GeoModel3D model;
}
