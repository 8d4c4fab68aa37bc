package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the records of a vector dataset.
 */
public class Recordset extends InternalHandleDisposable {

    public Dataset getDataset() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public FieldInfos getFieldInfos() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Geometry getGeometry() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getString(String fieldName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getDouble(String fieldName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public short getInt16(String fieldName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public long getInt64(String fieldName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isEOF() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean moveFirst() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean moveNext() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
