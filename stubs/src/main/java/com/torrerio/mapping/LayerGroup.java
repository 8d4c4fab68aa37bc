package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer group.
 */
public class LayerGroup extends Layer {
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.mapping.Layer get(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
