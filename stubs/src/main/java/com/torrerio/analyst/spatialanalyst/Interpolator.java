package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the interpolation of a grid from points, which needs the native engine.
 */
public class Interpolator {

    public static DatasetGrid interpolate(InterpolationParameter parameter, Recordset points, String zValueField, double zValueScale, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
