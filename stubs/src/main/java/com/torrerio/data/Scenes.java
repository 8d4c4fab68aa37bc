package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the scenes of a workspace.
 */
public class Scenes {

    public int getCount() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public String get(int index) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
