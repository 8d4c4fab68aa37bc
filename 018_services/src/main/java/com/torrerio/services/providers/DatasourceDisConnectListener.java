/*
 * Callback receiving the workspace and the datasource whose connection dropped.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;

public interface DatasourceDisConnectListener {

    <T> void onDatasourceDisConnected(Workspace workspace, Datasource datasource);
}
