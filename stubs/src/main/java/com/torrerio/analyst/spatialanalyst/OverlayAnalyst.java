/*
 * Every overlay operation here, whether on datasets, recordsets or geometry arrays, throws
 * UnsupportedOperationException before touching its arguments, so the result dataset stays
 * unchanged and no listener is notified, where the engine performs the overlay.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's OverlayAnalyst operations, which need the native engine.
 */
public class OverlayAnalyst {

    /**
     * Registering or removing a listener also throws here, unlike the engine, where it only
     * changes which listeners receive progress events.
     */
    public static void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean clip(DatasetVector source, DatasetVector clip, DatasetVector result, OverlayAnalystParameter parameter, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean identity(DatasetVector source, DatasetVector identity, DatasetVector result, OverlayAnalystParameter parameter, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean identity(Recordset source, Recordset identity, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean clip(Recordset source, Recordset operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean erase(Recordset source, Recordset operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean intersect(Recordset source, Recordset operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean union(Recordset source, Recordset operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean update(Recordset source, Recordset operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean xOR(Recordset source, Recordset operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean clip(Recordset source, Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean erase(Recordset source, Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean identity(Recordset source, Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean intersect(Recordset source, Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean union(Recordset source, Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean update(Recordset source, Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean xOR(Recordset source, Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
