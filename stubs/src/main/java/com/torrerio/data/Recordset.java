/*
 * Almost every data method here throws UnsupportedOperationException with NO_ENGINE, so reading,
 * moving through or editing records fails on the first call, while the engine's recordset works on
 * the records of its dataset; only dispose, close, isBOF and moveTo return without throwing.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the records of a vector dataset.
 */
public class Recordset extends InternalHandleDisposable {

    public DatasetVector getDataset() {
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

    public BatchEditor getBatch() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getRecordCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Object getFieldValue(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Object getFieldValue(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setFieldValue(String name, Object value) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setFieldValue(String name, double value) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setFieldValue(String name, int value) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setFieldValue(String name, long value) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean addNew(Geometry geometry) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean addNew(Geometry geometry, java.util.Map<String, Object> values) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getID() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getCurrentIndex() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean update() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean deleteAll() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean delete() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void close() {
        dispose();
    }

    public boolean edit() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Feature getFeature() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean moveLast() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean seekID(int id) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setGeometry(Geometry geometry) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Stand-in for the engine's batch editor of a recordset, which commits edits in groups.
     */
    public static class BatchEditor {

        public void setMaxRecordCount(int count) {
            throw new UnsupportedOperationException(NO_ENGINE);
        }

        public void begin() {
            throw new UnsupportedOperationException(NO_ENGINE);
        }

        public boolean update() {
            throw new UnsupportedOperationException(NO_ENGINE);
        }

        public boolean batchUpdate() {
            throw new UnsupportedOperationException(NO_ENGINE);
        }
    }

    public boolean updateFields(AttributeUpdateInfo info, SteppedListener... listeners) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private boolean bOF;

    public boolean isBOF() {
        return bOF;
    }

    /**
     * Empty body, so the cursor does not move and isBOF keeps returning false, because nothing
     * ever sets bOF.
     */
    public void moveTo(int arg0) {
    }

    public void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public java.util.Map<Integer, Feature> getAllFeatures() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public byte[] getLongBinary(String fieldName) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
