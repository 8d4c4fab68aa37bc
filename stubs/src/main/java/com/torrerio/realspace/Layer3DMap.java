package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dmap.
 */
public class Layer3DMap extends Layer3D {
    private long cacheCapacity;

    public long getCacheCapacity() {
        return cacheCapacity;
    }
    private boolean cacheEnabled;

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }
    private boolean cacheAutoCleared;

    public boolean isCacheAutoCleared() {
        return cacheAutoCleared;
    }
    private com.torrerio.mapping.Map map;

    public com.torrerio.mapping.Map getMap() {
        return map;
    }
}
