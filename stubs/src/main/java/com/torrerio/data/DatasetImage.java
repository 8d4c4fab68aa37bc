package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an image dataset.
 */
public class DatasetImage extends Dataset {

    DatasetImage(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
