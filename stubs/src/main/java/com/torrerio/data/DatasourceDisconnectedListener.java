package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): datasource disconnected listener.
 */
public interface DatasourceDisconnectedListener {
    void datasourceDisconnected(com.torrerio.data.DatasourceDisconnectedEvent event);
}
