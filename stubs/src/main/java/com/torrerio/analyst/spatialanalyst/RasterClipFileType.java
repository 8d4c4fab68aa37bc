package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the file kind of a raster clip result.
 */
public final class RasterClipFileType extends Enum {

    private RasterClipFileType(int value, int ugcValue) {
        super(value, ugcValue);
    }

}
