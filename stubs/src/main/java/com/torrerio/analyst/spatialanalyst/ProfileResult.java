package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.GeoLine;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the profile of a line on a grid surface.
 */
public class ProfileResult {

    public GeoLine getProfile() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public GeoLine getXYCoordinate() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
