/*
 * Turns a workspace connection string into a WorkspaceConnectionInfo and opens a Workspace from
 * it. InputParamsTools first splits the string into a key/value map. getWorkspaceConnectionInfo
 * copies the known keys into the info, and tryOpenWorkspace opens the workspace from that info,
 * turning every failure into a logged error and a null result.
 */
package com.torrerio.iobjects.processes.utils;

import com.torrerio.data.Enum;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.common.inputparams.WorkSpaceInputParams;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens workspaces from workspace connection strings such as
 * "workspace --server=/data/city.smwu" (see WorkSpaceInputParams).
 */
public class WorkspaceUtils {

    private static final Logger logger = LoggerFactory.getLogger(WorkspaceUtils.class);

    private WorkspaceUtils() {
    }

    /**
     * Builds the connection info from the parameters of the connection string; the type comes
     * from the "type" parameter or, without one, from the server file's extension.
     */
    public static WorkspaceConnectionInfo getWorkspaceConnectionInfo(String connStr) {
        Map<String, String> params = InputParamsTools.convertParamsCommand(connStr);
        WorkspaceConnectionInfo info = new WorkspaceConnectionInfo();
        // A missing server parameter becomes the empty string, not null.
        info.setServer(params.getOrDefault(WorkSpaceInputParams.KEY_SERVER, ""));
        String type = params.get(WorkSpaceInputParams.KEY_TYPE);
        // The type is set only when a type parameter is present; otherwise this method leaves
        // whatever the info already holds.
        if (!StringUtils.isNullOrEmpty(type)) {
            info.setType((WorkspaceType) Enum.parse(WorkspaceType.class, type));
        }
        // Each optional field is copied only when it is non-empty, so an empty parameter does not
        // overwrite the info's existing value.
        if (!StringUtils.isNullOrEmpty(params.get(WorkSpaceInputParams.KEY_DATABASE))) {
            info.setDatabase(params.get(WorkSpaceInputParams.KEY_DATABASE));
        }
        if (!StringUtils.isNullOrEmpty(params.get(WorkSpaceInputParams.KEY_DRIVER))) {
            info.setDriver(params.get(WorkSpaceInputParams.KEY_DRIVER));
        }
        if (!StringUtils.isNullOrEmpty(params.get(WorkSpaceInputParams.KEY_USER))) {
            info.setUser(params.get(WorkSpaceInputParams.KEY_USER));
        }
        if (!StringUtils.isNullOrEmpty(params.get(WorkSpaceInputParams.KEY_PWD))) {
            info.setPassword(params.get(WorkSpaceInputParams.KEY_PWD));
        }
        if (!StringUtils.isNullOrEmpty(params.get(WorkSpaceInputParams.KEY_NAME))) {
            info.setName(params.get(WorkSpaceInputParams.KEY_NAME));
        }
        return info;
    }

    /**
     * Opens the workspace of the connection string; null when it cannot be opened.
     */
    public static Workspace tryOpenWorkspace(String connStr) {
        // Null or empty input returns null without logging anything.
        if (StringUtils.isNullOrEmpty(connStr)) {
            return null;
        }
        Workspace workspace = null;
        try {
            WorkspaceConnectionInfo info = getWorkspaceConnectionInfo(connStr);
            workspace = new Workspace();
            // A workspace that fails to open is disposed before the reference is dropped and null
            // is returned.
            if (!workspace.open(info)) {
                logger.error("open workspace failed: {}", info.getServer());
                workspace.dispose();
                workspace = null;
            }
        } catch (Exception e) {
            logger.error("open workspace failed.", e);
            // Parsing can fail before the workspace exists, which is why dispose is guarded by a
            // null check.
            if (workspace != null) {
                workspace.dispose();
            }
            workspace = null;
        }
        // A non-null result is an open workspace that the caller must dispose.
        return workspace;
    }
}
