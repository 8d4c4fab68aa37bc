/*
 * Request parameters for a 3D envelope operation: the target 3D geometries and an extrusion
 * height, which is 0.0 when not given.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry3D;

import java.io.Serializable;

/**
 * 几何对象立体包络面方法参数类
 */
public class Geometry3DEnvelopPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 目标三维几何对象
     */
    public Geometry3D[] geometries;

    /**
     * 拉伸高度
     */
    public double height;
}
