package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the maps of a workspace, by name.
 */
public class Maps {

    public int getCount() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public int indexOf(String name) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
