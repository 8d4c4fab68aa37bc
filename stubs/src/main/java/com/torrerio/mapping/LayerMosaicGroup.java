package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer mosaic group.
 */
public class LayerMosaicGroup extends Layer {

    public int getCount() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public Layer get(int index) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public LayerMosaic getMosaicLayer() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
