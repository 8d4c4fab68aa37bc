/*
 * Declares buffer and two-geometry overlay operations on Geometry values, all returning a
 * GeometrySpatialAnalystResult shaped by a GeometrySpatialAnalystResultSetting. Each overlay
 * operation takes the source geometry first, except union.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;

/**
 * Geometry 相关能力。
 *
 *
 */
public interface GeometrySpatialAnalyst {
    /**
     * buffer is overloaded: the second form accepts a GeometryWithPrjCoordSys in place of a bare
     * Geometry, with the same parameter and setting types.
     */
    public GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferParameter, GeometrySpatialAnalystResultSetting bufferAnalystResultSetting);
    public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferParameter, GeometrySpatialAnalystResultSetting bufferAnalystResultSetting);
    public GeometrySpatialAnalystResult identity(Geometry sourceGeo, Geometry overlayGeo, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult clip(Geometry sourceGeo, Geometry clipGeo, GeometrySpatialAnalystResultSetting resultSetting);
    /**
     * The argument order is reversed relative to the other operations: mergeGeo comes first and
     * sourceGeo second.
     */
    public GeometrySpatialAnalystResult union(Geometry mergeGeo, Geometry sourceGeo, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult xor(Geometry sourceGeo, Geometry xorGeo, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult intersect(Geometry srcGeo, Geometry interGeo, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult erase(Geometry sourceGeo, Geometry eraseGeo, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult update(Geometry sourceGeo, Geometry updateGeo, GeometrySpatialAnalystResultSetting resultSetting);
}
