package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class Datasources {

    public int getCount() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Datasource get(int index) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Datasource get(String alias) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean fixDatasource(DatasourceConnectionInfo info) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Datasource create(DatasourceConnectionInfo info) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Datasource open(DatasourceConnectionInfo info) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    /**
     * Empty body: no datasource is closed in this stub, while every other member throws
     * UnsupportedOperationException.
     */
    public void closeAll() {
    }

    public boolean close(String alias) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean add(Datasource datasource) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean contains(String alias) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
