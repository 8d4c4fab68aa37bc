package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a mosaic dataset.
 */
public class DatasetMosaic extends Dataset {

    DatasetMosaic(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
