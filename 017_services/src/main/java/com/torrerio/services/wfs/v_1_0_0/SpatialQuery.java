/*
 * Holds a geometry and a spatial relation mode; FilterExecutor fills both from the first parsed
 * spatial parameter.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

/**
 * 按几何对象与空间关系查询。
 */
public class SpatialQuery extends NormalQuery {

    public Geometry geometry;

    public SpatialQueryMode mode;
}
