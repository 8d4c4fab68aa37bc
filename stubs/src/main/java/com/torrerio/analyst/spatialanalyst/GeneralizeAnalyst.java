/*
 * Each raster operation here throws UnsupportedOperationException without reading its arguments,
 * where the engine performs the operation on the given dataset.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's GeneralizeAnalyst operations, which need the native engine.
 */
public class GeneralizeAnalyst {

    public static DatasetGrid aggregate(DatasetGrid dataset, int scale, AggregationType type, boolean expanded, boolean ignoreNoValue, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static Dataset equantResample(Dataset dataset, int scale, ResampleMode mode, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetGrid reclass(DatasetGrid dataset, ReclassMappingTable table, ReclassPixelFormat pixelFormat, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static Dataset resample(Dataset dataset, double cellSize, ResampleMode mode, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetGrid slice(DatasetGrid dataset, Datasource datasource, String name, int count, int startValue, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
