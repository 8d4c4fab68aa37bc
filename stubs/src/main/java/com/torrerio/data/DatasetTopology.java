package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a topology dataset.
 */
public class DatasetTopology extends Dataset {

    DatasetTopology(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
