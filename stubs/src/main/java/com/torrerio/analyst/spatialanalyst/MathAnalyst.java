package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's MathAnalyst operations, which need the native engine.
 */
public class MathAnalyst {

    public static DatasetGrid execute(String expression, GeoRegion region, PixelFormat pixelFormat, boolean isZip, boolean ignoreNoValue, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetGrid execute(String expression, GeoRegion region, PixelFormat pixelFormat, boolean isZip, boolean ignoreNoValue, Datasource[] sources, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean toXMLFile(String fileName, String expression, GeoRegion region, PixelFormat pixelFormat, boolean isZip, boolean ignoreNoValue) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
