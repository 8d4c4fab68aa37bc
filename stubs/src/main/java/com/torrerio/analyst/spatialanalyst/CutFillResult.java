package com.torrerio.analyst.spatialanalyst;


/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the areas and volumes of a cut-fill analysis.
 */
public class CutFillResult {

    public double getCutArea() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double getCutVolume() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double getFillArea() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double getFillVolume() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double getRemainderArea() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
