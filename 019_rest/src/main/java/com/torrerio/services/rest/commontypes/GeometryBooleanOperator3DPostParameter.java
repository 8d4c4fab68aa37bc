/*
 * Request parameters for a 3D boolean operation between a source 3D geometry and an operand 3D
 * geometry. A BooleanOperator3DMode picks the operation, and it has no default value here.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.Geometry3D;

import java.io.Serializable;

/**
 * 几何对象立体交运算 方法参数类
 */
public class GeometryBooleanOperator3DPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 几何对象立体交运算中源几何对象
     */
    public Geometry3D sourceGeometry;
    /**
     * 几何对象立体交运算中参与立体交运算的几何对象
     */
    public Geometry3D operateGeometry;
    /**
     * 几何对象立体交运算枚举值
     */
    public BooleanOperator3DMode mode;
}
