package com.torrerio.layout;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a map layout of a workspace.
 */
public class MapLayout {

    public LayoutElements getElements() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public boolean open(String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public MapLayout(com.torrerio.data.Workspace workspace) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
