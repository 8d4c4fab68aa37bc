/*
 * Every method here throws UnsupportedOperationException, even adding or removing a progress
 * listener, whereas the engine's class registers listeners and extracts isolines or isoregions, so
 * a caller that registers a listener before extracting already fails at that first call.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's SurfaceAnalyst operations, which need the native engine.
 */
public class SurfaceAnalyst {

    public static void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractIsoline(SurfaceExtractParameter parameter, DatasetVector dataset, String zField, TerrainInterpolateType type, Datasource datasource, String name, double resolution, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractIsoline(SurfaceExtractParameter parameter, Recordset points, String zField, TerrainInterpolateType type, Datasource datasource, String name, double resolution, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractIsoline(SurfaceExtractParameter parameter, DatasetGrid grid, Datasource datasource, String name, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractIsoline(SurfaceExtractParameter parameter, Point3Ds points, TerrainInterpolateType type, Datasource datasource, String name, double resolution, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractIsoregion(SurfaceExtractParameter parameter, Recordset points, String zField, TerrainInterpolateType type, Datasource datasource, String name, double resolution, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractIsoregion(SurfaceExtractParameter parameter, DatasetGrid grid, Datasource datasource, String name, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector extractIsoregion(SurfaceExtractParameter parameter, Point3Ds points, TerrainInterpolateType type, Datasource datasource, String name, double resolution, GeoRegion clipRegion) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
