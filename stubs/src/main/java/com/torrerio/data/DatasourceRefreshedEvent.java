package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasourceRefreshed event.
 */
public class DatasourceRefreshedEvent extends EventObject {

    private final Datasource datasource;

    public DatasourceRefreshedEvent(Object source, Datasource datasource) {
        super(source);
        this.datasource = datasource;
    }

    public Datasource getDatasource() {
        return datasource;
    }
}
