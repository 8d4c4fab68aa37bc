package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a group of datasets in a datasource.
 */
public class DatasetGroup extends InternalHandleDisposable {

    private Datasource datasource;
    private DatasetGroup parent;

    @Override
    public void dispose() {
        clearHandle();
    }

    DatasetGroup(long handle, Datasource datasource, DatasetGroup parent) {
        setHandle(handle, true);
        this.datasource = datasource;
        this.parent = parent;
    }

    public Datasource getDatasource() {
        return datasource;
    }

    public DatasetGroup getParent() {
        return parent;
    }

    public String getName() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public DatasetGroups getChildGroups() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String[] getDatasetNames() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean deleteDataset(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /** Tells the group's item-added listeners; nothing here registers one. */
    void fireAdded(DatasetGroupItemAddedEvent event) {
    }
}
