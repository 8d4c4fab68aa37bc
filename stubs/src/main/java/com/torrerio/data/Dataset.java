/*
 * createInstance wraps a handle by type: IMAGE, WMS and WCS give DatasetImage, GRID gives
 * DatasetGrid, TOPOLOGY gives DatasetTopology, null or UNKNOWN gives null, and any other type
 * gives DatasetVector. Apart from the datasource, the handle and isDisposed, most accessors throw
 * UnsupportedOperationException.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): base of the datasets, each
 * wrapping a native dataset of a datasource. What needs the engine throws
 * UnsupportedOperationException here.
 */
public abstract class Dataset extends InternalHandleDisposable {

    protected Datasource m_datasource;
    protected long m_ugcRawPointerHandle;

    /** Wraps a native dataset in the class of its type; null for an unknown type. */
    static Dataset createInstance(long handle, DatasetType type, Datasource datasource) {
        if (type == DatasetType.IMAGE || type == DatasetType.WMS || type == DatasetType.WCS) {
            return new DatasetImage(handle, datasource);
        } else if (type == DatasetType.GRID) {
            return new DatasetGrid(handle, datasource);
        } else if (type == DatasetType.TOPOLOGY) {
            return new DatasetTopology(handle, datasource);
        } else if (type == null || type == DatasetType.UNKNOWN) {
            return null;
        }
        return new DatasetVector(handle, datasource);
    }

    public Datasource getDatasource() {
        return m_datasource;
    }

    public String getName() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public DatasetType getType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public EncodeType getEncodeType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public PrjCoordSys getPrjCoordSys() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    boolean internalRename(String newName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public Rectangle2D getBounds() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setBounds(Rectangle2D bounds) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getID() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getDescription() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setDescription(String description) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getTableName() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isOpen() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean open() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void close() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isDisposed() {
        return getHandle() == 0;
    }

    public void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    /**
     * Never assigned, so isReadOnly always returns false.
     */
    private boolean readOnly;

    public boolean isReadOnly() {
        return readOnly;
    }

    public LockStateType getLockState() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
