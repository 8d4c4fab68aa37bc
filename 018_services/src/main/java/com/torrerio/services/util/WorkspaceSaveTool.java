/*
 * Makes a read-only companion copy of a file-based workspace. The copy sits next to the original
 * and is named after the original file's current byte length. saveAsWorkspace holds a lock for the
 * file name while saveWorkspaceCopy runs. saveWorkspaceCopy skips the work when
 * getReadOnlydWorkspacePath already finds a copy. Otherwise it saves the workspace under the
 * suffixed name and releases the original. It then opens the copy and reattaches cloned
 * datasources, with file engine types forced read-only, and deletes the copy if reattaching fails.
 * getSuffixedFile builds the name for both the copy and the lookup, so they always agree.
 */
package com.torrerio.services.util;

import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.Datasources;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.providers.InvalidWorkspaceException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Workspace 另存为 只读工作空间
 */
public class WorkspaceSaveTool {
    /**
     * Matched against getEngineType().toString(); datasources of these engines are always
     * read-only in the copy, whatever their original flag.
     */
    private static String[] fileDatasourceTypes = {"UDB", "SDB"};
    private static String extensionSeparator = ".";
    private static String nameSeparator = "_";
    /**
     * One lock per file name only, not full path, so files with the same name in different folders
     * share a lock; this class never removes entries.
     */
    private static ConcurrentMap<String, ReentrantLock> fileLocks = new ConcurrentHashMap<String, ReentrantLock>();

    /**
     * 另存为 只读工作空间
     */
    public static boolean saveAsWorkspace(WorkspaceConnectionInfo connInfo, Object provider) {
        // Database workspaces get no lock and report success without any copy being made.
        ReentrantLock lock = getFileLock(connInfo);
        if (lock == null) {
            return true;
        }
        lock.lock();
        try {
            return saveWorkspaceCopy(connInfo, provider);
        } finally {
            lock.unlock();
        }
    }


    private static boolean saveWorkspaceCopy(WorkspaceConnectionInfo info, Object provider) {
        boolean saved = true;
        // A copy matching the current file length already exists, so nothing is redone.
        if (StringUtils.isNotBlank(getReadOnlydWorkspacePath(info))) {
            return true;
        }
        boolean deleteWs = false;
        com.torrerio.data.WorkspaceConnectionInfo newWsInfo = new com.torrerio.data.WorkspaceConnectionInfo();
        List<DatasourceConnectionInfo> datasourceInfos = new ArrayList<DatasourceConnectionInfo>();
        Workspace ws = WorkspaceContainer.get(info, provider);
        if (ws == null) {
            return true;
        }
        com.torrerio.data.WorkspaceConnectionInfo wsInfo = ws.getConnectionInfo();
        Datasources datasources = ws.getDatasources();
        File newWsFile;
        try {
            File wsFile = new File(info.server);
            // Each connection info is cloned through an XML round trip, so the clones stay usable
            // after closeAll in the finally block below.
            for (int i = 0; i < datasources.getCount(); ++i) {
                DatasourceConnectionInfo datasourceInfo2 = datasources.get(i).getConnectionInfo();
                String datasourceInfoString = datasourceInfo2.toXML();
                DatasourceConnectionInfo newDatasourceInfo = new DatasourceConnectionInfo();
                newDatasourceInfo.fromXML(datasourceInfoString);
                if (ArrayUtils.contains(fileDatasourceTypes, datasourceInfo2.getEngineType().toString())) {
                    newDatasourceInfo.setReadOnly(true);
                } else {
                    newDatasourceInfo.setReadOnly(datasourceInfo2.isReadOnly());
                }
                datasourceInfos.add(newDatasourceInfo);
            }
            // Example: /data/city.sxw of 20480 bytes gives /data/city_20480.sxwu; the length is
            // read before saveAs runs.
            newWsFile = WorkspaceSaveTool.getSuffixedFile(new File(info.server), String.valueOf(wsFile.length()));
            newWsInfo = WorkspaceSaveTool.copyWorkspaceConnectionInfo(wsInfo, newWsFile.getAbsolutePath());
            if (!ws.saveAs(newWsInfo)) {
                saved = false;
            }
        } catch (Exception e) {
            throw new InvalidWorkspaceException(info.server, e);
        }
        finally {
            if (newWsInfo != null) {
                newWsInfo.dispose();
            }
            // Runs in every outcome, so the original workspace is closed and out of the container
            // before the copy is opened.
            datasources.closeAll();
            WorkspaceContainer.remove(ws, provider);
        }
        // With zero datasources the saved copy is kept as is and never reopened.
        if (saved && !datasourceInfos.isEmpty()) {
            WorkspaceConnectionInfo newWInfo = new WorkspaceConnectionInfo(info);
            newWInfo.server = newWsFile.getAbsolutePath();
            newWInfo.type = WorkspaceConnectionInfo.parse(newWsFile.getAbsolutePath()).type;
            Workspace newWsWorkspace = WorkspaceContainer.get(newWInfo, provider);
            try {
                datasources = newWsWorkspace.getDatasources();
                // Drops whatever datasources the copy carried over from saveAs, so that only the
                // clones with adjusted read-only flags are attached.
                datasources.closeAll();
                for (DatasourceConnectionInfo datasourceInfo : datasourceInfos) {
                    try {
                        // A null result marks failure but the loop goes on and save() still runs;
                        // the copy is then deleted in finally.
                        if (datasources.open(datasourceInfo) == null) {
                            saved = false;
                            deleteWs = true;
                        }
                    } catch (Exception e) {
                        throw new InvalidWorkspaceException(datasourceInfo.toString() + ". details:" + e.getMessage(), e);
                    }
                }
                newWsWorkspace.save();
            } catch (Exception e) {
                // Set before throwing so the finally block deletes the partial copy.
                deleteWs = true;
                throw new InvalidWorkspaceException("workspace: " + newWInfo.server + ". details: " + e.getMessage(), e);
            } finally {
                if (newWsWorkspace != null) {
                    newWsWorkspace.getDatasources().closeAll();
                    WorkspaceContainer.remove(newWsWorkspace, provider);
                }
                if (deleteWs) {
                    // 删除按原工作空间文件大小命名的副本文件
                    newWsFile.delete();
                }
            }
        }
        return saved;
    }

    /**
     * Returns null when wsInfo is null or serverUrl is blank; otherwise copies the fields onto the
     * new path and turns type SXW into SXWU.
     */
    private static com.torrerio.data.WorkspaceConnectionInfo copyWorkspaceConnectionInfo(com.torrerio.data.WorkspaceConnectionInfo wsInfo, String serverUrl) {
        com.torrerio.data.WorkspaceConnectionInfo newWsInfo = null;
        if (wsInfo != null && StringUtils.isNotBlank(serverUrl)) {
            newWsInfo = new com.torrerio.data.WorkspaceConnectionInfo();
            newWsInfo.setDatabase(wsInfo.getDatabase());
            newWsInfo.setDriver(wsInfo.getDriver());
            newWsInfo.setName(wsInfo.getName());
            if (wsInfo.getType().equals(WorkspaceType.SXW)) {
                newWsInfo.setType(WorkspaceType.SXWU);
            } else {
                newWsInfo.setType(wsInfo.getType());
            }
            newWsInfo.setServer(serverUrl);
            newWsInfo.setUser(wsInfo.getUser());
            newWsInfo.setPassword(wsInfo.getPassword());
        }
        return newWsInfo;
    }

    /**
     * Returns null when wsFile does not exist. The name must contain a dot: with none, s is -1 and
     * substring(0, s) throws.
     */
    private static File getSuffixedFile(File wsFile, String suffix) {
        File suffixedFile = null;
        if (wsFile.exists()) {
            String fileName = wsFile.getName();
            int s = fileName.lastIndexOf(extensionSeparator);
            String ext = fileName.substring(s + 1, fileName.length());
            if (ext.equalsIgnoreCase(WorkspaceType.SXW.name())) {
                ext = WorkspaceType.SXWU.name().toLowerCase();
            }
            String newFileName = fileName.substring(0, s) + nameSeparator + suffix + extensionSeparator + ext;
            suffixedFile = new File(wsFile.getParentFile(), newFileName);
        }
        return suffixedFile;
    }

    /**
     * Returns the copy's connection string, or null for a null, blank or database connection, a
     * missing original, or no copy yet; any change in the original's size hides an older copy.
     */
    public static String getReadOnlydWorkspacePath(WorkspaceConnectionInfo connInfo) {
        String newServer = null;
        if (connInfo != null && StringUtils.isNotBlank(connInfo.server) && !WorkspaceConnectionInfo.isDatabaseWorkspace(connInfo.server)) {
            File workspaceFile = new File(connInfo.server);
            if (workspaceFile.exists()) {
                File readOnlyDataFile = WorkspaceSaveTool.getSuffixedFile(workspaceFile, String.valueOf(workspaceFile.length()));
                if (readOnlyDataFile != null && readOnlyDataFile.exists()) {
                    WorkspaceConnectionInfo newConnInfo = new WorkspaceConnectionInfo(connInfo);
                    newConnInfo.server = readOnlyDataFile.getPath();
                    newServer = newConnInfo.toStandardString();
                }
            }
        }
        return newServer;
    }

    public static String getReadOnlydWorkspacePath(String connInfo) {
        WorkspaceConnectionInfo newConnInfo;
        try {
            newConnInfo = WorkspaceConnectionInfo.parse(connInfo);
        } catch (IllegalArgumentException e) {
            // Unparseable connection strings are treated as having no copy.
            return null;
        }
        return WorkspaceSaveTool.getReadOnlydWorkspacePath(newConnInfo);
    }

    public static boolean checkSettingMultiInstanceSupport(Object provider) {
        // Providers without MultiInstanceSupported count as supporting multiple instances.
        if (provider instanceof MultiInstanceSupported) {
            return ((MultiInstanceSupported)provider).isMultiInstance();
        }
        return true;
    }

    private static ReentrantLock getFileLock(WorkspaceConnectionInfo connInfo) {
        if (WorkspaceConnectionInfo.isDatabaseWorkspace(connInfo.server)) {
            return null;
        }
        String name = new File(connInfo.server).getName();
        ReentrantLock lock = new ReentrantLock();
        // putIfAbsent then get makes concurrent callers for one name share one lock; a freshly
        // built lock that loses the race is dropped.
        fileLocks.putIfAbsent(name, lock);
        return fileLocks.get(name);
    }
}
