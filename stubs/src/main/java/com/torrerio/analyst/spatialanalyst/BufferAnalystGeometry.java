package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the buffer of a single geometry, which needs the native engine.
 */
public class BufferAnalystGeometry {

    public static GeoRegion createBuffer(Geometry geometry, BufferAnalystParameter bufferAnalystParameter, PrjCoordSys prjCoordSys) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
