/*
 * Request parameters for overlaying two geometries, with the operation named by a string.
 * tolerance defaults to 1e-10 and is the smallest gap used in topology checks, such as deciding
 * whether two points coincide.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * 几何对象叠加方法参数类
 */
public class GeometryOverlayPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 几何叠加分析中的源几何对象
     */
    public Geometry sourceGeometry;
    /**
     * 几何叠加分析中参与叠加的几何对象
     */
    public Geometry operateGeometry;
    /**
     * 几何叠加分析操作类型
     */
    public String operation;
    /**
     * 拓扑关系检测最小容限值，用于判断线的两点是否重合等
     */
    public double tolerance = 1e-10;
}
