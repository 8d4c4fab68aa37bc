/*
 * Lists the dataset names in a datasource, optionally restricted to one schema name.
 */
package com.torrerio.server.api;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import java.util.List;

public interface DatasourceTool {

    List<String> getDatasets(DatasourceConnectionInfo datasourceConnectionInfo,String schemaName);
}
