package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a vector dataset.
 */
public class DatasetVector extends Dataset {

    DatasetVector(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    public FieldInfos getFieldInfos() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Recordset getRecordset(boolean isEmptyRecordset, CursorType cursorType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
