package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's RasterMosaic operations, which need the native engine.
 */
public class RasterMosaic {

    public static Dataset mosaic(Dataset[] datasets, double backOrNoValue, double backTolerance, RasterJoinType joinType, RasterJoinPixelFormat pixelFormat, double cellSize, EncodeType encodeType, Rectangle2D bounds, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
