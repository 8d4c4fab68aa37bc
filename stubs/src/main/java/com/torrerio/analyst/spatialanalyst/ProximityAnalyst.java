/*
 * Every operation here throws UnsupportedOperationException instead of running the proximity
 * analysis that the engine's class performs, so any caller fails at the call itself when only this
 * stub is on the classpath.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's ProximityAnalyst operations, which need the native engine.
 */
public class ProximityAnalyst {

    public static ComputeDistanceResult[] computeMinDistance(Recordset source, Recordset reference, double minDistance, double maxDistance) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector summaryPoints(DatasetVector dataset, double radius, Unit unit, StatisticsField[] fields, Datasource datasource, String name, boolean randomSavePoint, boolean saveAttributes, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static GeoRegion[] createThiessenPolygon(Recordset points, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static GeoRegion[] createThiessenPolygon(Point2Ds points, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector createThiessenPolygon(Recordset points, Datasource datasource, String name, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector createThiessenPolygon(Point2Ds points, Datasource datasource, String name, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static ComputeDistanceResult[] computeMinDistance(Geometry[] source, Recordset reference, double minDistance, double maxDistance) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean computeMinDistance(Recordset source, Recordset reference, double minDistance, double maxDistance, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean computeMinDistance(Geometry[] source, Recordset reference, double minDistance, double maxDistance, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
