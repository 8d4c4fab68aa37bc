package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): where in an object storage a
 * map cache is written.
 */
public class ObjectStorageInfo {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
