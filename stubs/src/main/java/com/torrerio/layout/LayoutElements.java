package com.torrerio.layout;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the elements of a map layout.
 */
public class LayoutElements {

    public Geometry getGeometry() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
