package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layers.
 */
public class Layers {

    private final java.util.List<com.torrerio.mapping.Layer> layers = new java.util.ArrayList<>();

    /** The layer of that name, or null when the map holds none. */
    public com.torrerio.mapping.Layer get(String arg0) {
        for (Layer layer : layers) {
            if (arg0 != null && arg0.equals(layer.getName())) {
                return layer;
            }
        }
        return null;
    }

    public int getCount() {
        return layers.size();
    }

    public com.torrerio.mapping.Layer get(int arg0) {
        return layers.get(arg0);
    }

    public LayerMosaicGroup insertMosaicGroup(int index, com.torrerio.data.DatasetMosaic mosaic) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public Layer insertLayer(int index, String layerJson) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    /** Adds a layer of the dataset, at the head when arg1 is true. */
    public void add(com.torrerio.data.Dataset dataset, boolean arg1) {
        layers.add(arg1 ? 0 : layers.size(), new Layer(dataset));
    }

    public boolean remove(String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
