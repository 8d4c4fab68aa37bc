package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): map cache file.
 */
public class MapCacheFile {

    public boolean open(String arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public boolean saveAsSCI3D() {
        return false;
    }

    public void dispose() {
    }

    public boolean setTile(Tile tile) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
