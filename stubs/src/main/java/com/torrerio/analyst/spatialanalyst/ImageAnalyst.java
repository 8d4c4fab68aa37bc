package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's ImageAnalyst operations, which need the native engine.
 */
public class ImageAnalyst {

    public static DatasetGrid NDVI(DatasetImage nirDataset, int nirIndex, DatasetImage redDataset, int redIndex, String name, Datasource datasource, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetGrid NDWI(DatasetImage nirDataset, int nirIndex, DatasetImage greenDataset, int greenIndex, String name, Datasource datasource, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
