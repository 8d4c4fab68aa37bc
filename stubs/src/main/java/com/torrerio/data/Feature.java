package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a record of a dataset as a feature.
 */
public class Feature {

    public int getID() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Object getValue(String fieldName) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Geometry getGeometry() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public int getInt32(String fieldName) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public String getString(String fieldName) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
