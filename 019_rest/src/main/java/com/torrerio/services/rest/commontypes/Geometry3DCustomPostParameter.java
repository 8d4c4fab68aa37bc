/*
 * Request parameters for a free-form 3D merge: an array of source geometries and an array of
 * geometries that take part in the merge.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * 几何对象自由立体合并方法参数类
 */
public class Geometry3DCustomPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 几何对象自由立体合并方法源几何对象
     */
    public Geometry[] sourceGeometries;
    /**
     * 几何对象自由立体合并方法参与合并的几何对象
     */
    public Geometry[] operateGeometries;
}
