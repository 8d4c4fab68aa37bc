package com.torrerio.realspace.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's 3D spatial grid coding, which needs the native engine.
 */
public class SpatialGridCoding3D {

    public static boolean beidouGridEncode(DatasetVector dataset, String codeField, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean geoEntityEncode(DatasetVector dataset, String codeField, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean geoSOTEncode(DatasetVector dataset, String codeField, String heightCodeField, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
