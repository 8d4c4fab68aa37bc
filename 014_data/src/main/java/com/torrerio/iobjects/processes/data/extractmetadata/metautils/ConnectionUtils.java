/*
 * Builds the connection strings stored with extracted metadata. Datasource and dataset strings
 * come straight from DatasourceConvertorTool, while the workspace string is assembled here from
 * the workspace's connection info.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metautils;

import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.common.inputparams.WorkSpaceInputParams;
import com.torrerio.iobjects.processes.convertor.DatasourceConvertorTool;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connection strings recorded in the metadata, in the forms the processes read back:
 * "sdx --server=..." for datasources and datasets, "workspace --server=..." for workspaces.
 */
public class ConnectionUtils {

    /**
     * Keyword placed before the rendered workspace parameters; the trailing space separates the
     * two.
     */
    private static final String WORKSPACE_PREFIX = "workspace ";

    private ConnectionUtils() {
    }

    public static String getDatasourceConnection(Datasource datasource) {
        return DatasourceConvertorTool.getDatasourceConnection(datasource);
    }

    public static String getDataseConnection(Dataset dataset) {
        return DatasourceConvertorTool.getDatasetConnection(dataset);
    }

    /**
     * Reads the connection info of the given workspace object; a null workspace fails at once with
     * a NullPointerException.
     */
    public static String getWorkspaceConnectionInfo(Workspace workspace) {
        WorkspaceConnectionInfo info = workspace.getConnectionInfo();
        // LinkedHashMap keeps insertion order, so the parameters are rendered as server, type,
        // database, driver, user, password; a null type or driver is stored as null instead of
        // being dereferenced.
        Map<String, Serializable> params = new LinkedHashMap<>();
        params.put(WorkSpaceInputParams.KEY_SERVER, info.getServer());
        params.put(WorkSpaceInputParams.KEY_TYPE, info.getType() == null ? null : info.getType().toString());
        params.put(WorkSpaceInputParams.KEY_DATABASE, info.getDatabase());
        params.put(WorkSpaceInputParams.KEY_DRIVER, info.getDriver() == null ? null : info.getDriver().toString());
        params.put(WorkSpaceInputParams.KEY_USER, info.getUser());
        params.put(WorkSpaceInputParams.KEY_PWD, info.getPassword());
        return WORKSPACE_PREFIX + InputParamsTools.convertParamsCommand(params);
    }
}
