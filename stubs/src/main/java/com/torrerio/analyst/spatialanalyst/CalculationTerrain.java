/*
 * Offers terrain analyses on grids: aspect, slope, curvature, surface area and distance, profiles,
 * cost paths, cut and fill, flood, and ridge and valley lines. None of them computes anything
 * here, because every method, each cutFill overload included, throws UnsupportedOperationException
 * where the engine would return a grid, a vector dataset, a region or a number.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the terrain analyses of a grid dataset, which need the native engine.
 */
public class CalculationTerrain {

    public static DatasetGrid calculateAspect(DatasetGrid surfaceGrid, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetGrid calculateSlope(DatasetGrid surfaceGrid, SlopeType slopeType, double zFactor, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetGrid[] calculateCurvature(DatasetGrid surfaceGrid, double zFactor, Datasource datasource, String averageCurvatureName, String profileCurvatureName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static double computeSurfaceArea(DatasetGrid surfaceGrid, GeoRegion region) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static double computeSurfaceDistance(DatasetGrid surfaceGrid, GeoLine line) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static ProfileResult calculateProfile(DatasetGrid surfaceGrid, GeoLine line, double resampleTolerance) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector calculatePlumbProfile(Point2D startPoint, Point2D endPoint, Dataset[] modelDatasets, DatasetGrid surfaceGrid, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector costPathLine(DatasetGrid costGrid, Point2D sourcePoint, Point2D targetPoint, SmoothMethod smoothMethod, int smoothness, double maxUpslopeDegree, double maxDownslopeDegree, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static CutFillResult cutFill(DatasetGrid beforeCutFill, DatasetGrid afterCutFill, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static CutFillResult cutFill(DatasetGrid grid, GeoLine3D line, double bufferRadius, boolean isRoundHead, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static CutFillResult cutFill(DatasetGrid grid, GeoRegion region, double baseAltitude, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static double inverseCutFill(DatasetGrid grid, double volume, boolean isFill, GeoRegion region) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static CutFillResult cutFill(DatasetGrid grid, Geometry3D region, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static GeoRegion flood(DatasetGrid surfaceGrid, double height, GeoRegion region) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractValleyLine(DatasetGrid surfaceGrid, GeoRegion region, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractRidgeLine(DatasetGrid surfaceGrid, GeoRegion region, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
