package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): datasource disconnected event.
 */
public class DatasourceDisconnectedEvent {
    private com.torrerio.data.Datasource datasource;

    public com.torrerio.data.Datasource getDatasource() {
        return datasource;
    }
}
