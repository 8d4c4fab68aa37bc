/*
 * Serializable request body carrying the source geometries, the geometries they are overlaid with,
 * and the overlay operation as a free string, with no validation.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

public class BatchGeometryOverlayPostParameter implements Serializable {
    private static final long serialVersionUID = -3065997373847409372L;

    /**
     * 待叠加分析的几何对象列表
     */
    public Geometry[] sourceGeometries;
    /**
     * 用来和源几何对象进行叠加计算的参与叠加分析的几何对象
     */
    public Geometry[] operateGeometries;
    /**
     * 叠加分析的类型
     */
    public String operation;
}
