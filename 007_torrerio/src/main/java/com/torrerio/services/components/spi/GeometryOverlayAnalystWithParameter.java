/*
 * Declares seven two-geometry overlay operations. Each takes a source geometry, an overlay
 * geometry, a GeometryOverlayAnalystParameter and a result setting, and returns a
 * GeometrySpatialAnalystResult. The operation names match those in GeometrySpatialAnalyst, whose
 * versions have no parameter argument.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryOverlayAnalystParameter;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;

/**
 * Geometry 叠加分析相关能力，带参数
 *
 *
 */
public interface GeometryOverlayAnalystWithParameter {
    public GeometrySpatialAnalystResult xor(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting);
    /**
     * Here the source geometry comes first, whereas GeometrySpatialAnalyst.union names its first
     * argument mergeGeo and its second sourceGeo. Check the argument order when moving calls
     * between the two interfaces.
     */
    public GeometrySpatialAnalystResult union(Geometry sourceGeo,Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult update(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult identity(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult clip(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult intersect(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting);
    public GeometrySpatialAnalystResult erase(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter, GeometrySpatialAnalystResultSetting resultSetting);
}
