package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layers.
 */
public class Layers {

    public com.torrerio.mapping.Layer get(String arg0) {
        return null;
    }
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.mapping.Layer get(int arg0) {
        return null;
    }

    public LayerMosaicGroup insertMosaicGroup(int index, com.torrerio.data.DatasetMosaic mosaic) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public Layer insertLayer(int index, String layerJson) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void add(com.torrerio.data.Dataset arg0, boolean arg1) {
    }

    public boolean remove(String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
