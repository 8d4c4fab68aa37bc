package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a grid collection dataset.
 */
public class DatasetGridCollection extends Dataset {

    @Override
    public void dispose() {
        clearHandle();
    }

    public boolean buildPyramid() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
