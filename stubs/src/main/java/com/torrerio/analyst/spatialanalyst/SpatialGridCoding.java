package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's SpatialGridCoding operations, which need the native engine.
 */
public class SpatialGridCoding {

    public static boolean beidouGridEncode(DatasetVector dataset, String codeField, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean geoEntityEncode(DatasetVector dataset, String codeField, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean geoSOTEncode(DatasetVector dataset, String codeField, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
