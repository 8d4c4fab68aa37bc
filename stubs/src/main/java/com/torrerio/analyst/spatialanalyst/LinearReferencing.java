package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the linear referencing (dynamic segmentation), which needs the native engine.
 */
public class LinearReferencing {

    public static DatasetVector generateSpatialData(GenerateSpatialDataParameter parameter, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
