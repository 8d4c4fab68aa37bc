/*
 * Abstract base for 3D thematic maps. It holds the theme type, which the range and unique
 * subclasses set in their constructors, and each subclass supplies copy.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 三维专题图基类
 */
public abstract class Theme3D implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 专题图类型
     */
    public Theme3DType type;

    public Theme3D() {
        super();
    }

    /**
     * 返回此专题图的副本
     */
    public abstract Theme3D copy();
}
