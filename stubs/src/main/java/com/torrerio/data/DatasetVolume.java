package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a volume dataset.
 */
public class DatasetVolume extends Dataset {

    DatasetVolume(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
