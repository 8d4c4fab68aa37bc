package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a datasource, the container of datasets.
 */
public class Datasource extends InternalHandleDisposable {

    private Datasets datasets;

    @Override
    public void dispose() {
        clearHandle();
    }

    public boolean isReadOnly() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public DatasetGroup getRootGroup() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public synchronized Datasets getDatasets() {
        if (datasets == null) {
            datasets = new Datasets(this);
        }
        return datasets;
    }

    /** Tells the datasource's refreshed listeners; nothing here registers one. */
    void fireRefreshed(DatasourceRefreshedEvent event) {
    }
}
