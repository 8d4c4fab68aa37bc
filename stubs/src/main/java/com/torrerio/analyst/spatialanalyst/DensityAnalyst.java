package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the density analyses, which need the native engine.
 */
public class DensityAnalyst {

    public static DatasetGrid kernelDensity(DensityAnalystParameter parameter, Recordset source, String valueField, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
