package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class ComputeDistanceResult {

    public double getDistance() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public int[] getReferenceGeometryIDs() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public int getSourceGeometryID() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
