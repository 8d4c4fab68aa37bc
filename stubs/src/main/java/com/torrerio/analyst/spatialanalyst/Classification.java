package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class Classification {

    public double[] computeNaturalBreaks(com.torrerio.data.DatasetGrid dataset, int count) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
