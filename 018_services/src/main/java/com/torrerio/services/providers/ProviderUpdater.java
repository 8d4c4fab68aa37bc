/*
 * Refreshes a set of providers around a reopen of their workspace. Each provider is paused, the
 * listeners are told, the workspace is reopened with a copy of its connection info, the listeners
 * are told again, and then each provider is refreshed and finished. The whole sequence runs under
 * the lock given to the constructor, so it waits on any other code using that lock, such as
 * ProviderUpdateControl's registration changes. Failures of individual providers and of the reopen
 * are logged, and the sequence carries on.
 */
package com.torrerio.services.providers;

import com.torrerio.data.ObjectsRuntimeException;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * 当工作空间内部的数据发生变更，或者重新成功建立链接后，更新Provider
 *
 */

public class ProviderUpdater {
    
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    private static LocLogger logger = LogUtil.getLocLogger(ProviderUpdater.class, resourceManager);
    private ReentrantLock lock;
    private List<WorkspaceUpdateListener> listeners;
    
    public ProviderUpdater(ReentrantLock lock, List<WorkspaceUpdateListener> pListeners){
        this.lock = lock;
        listeners = pListeners;
    }
    
    /**
     * Providers are paused before the reopen and refreshed only after it, so none of them works on
     * the workspace while it is reopening. A provider that threw in pause is still refreshed, and
     * refreshWorkspaceFinished runs even if refreshWorkspace threw. Listener calls are not
     * guarded, so an exception from a listener skips the remaining steps, while the finally block
     * still releases the lock.
     */
    public void update(List<WorkspaceRefreshable> providerList, Workspace workspace){
        lock.lock();
        try {
            for (WorkspaceRefreshable provider : providerList) {
                try {
                    provider.pauseForRefreshWorkspace(); 
                } catch(Exception ex) {
                    logger.warn(resourceManager.getMessage("ProviderUpdater.update.pauseProvider.exception", provider.getClass().getName()), ex);
                }
            }
            
            for (WorkspaceUpdateListener listener : listeners) {
                listener.beforeUpdateWorkspace(workspace);
            }
            // open receives a separate object holding the same non-null fields, rather than the
            // workspace's own connection info object.
            WorkspaceConnectionInfo info = copyConnectionInfo(workspace
                    .getConnectionInfo());
            String workspaceId = info.getServer();
            boolean openResult = openWorkspace(info, workspace);
            WorkspaceType workspaceType = workspace.getType();
            //数据库型工作空间重新打开失败时记录错误日志
            if(workspaceType.equals(WorkspaceType.ORACLE)
                    || workspaceType.equals(WorkspaceType.SQL)) {
                if(!openResult) {
                    logger.error(resourceManager.getMessage("ProviderUpdater.dbworkspace.connect.failed", workspaceId));
                }
            }
            
            for (WorkspaceUpdateListener listener : listeners){
                listener.afterWorkspaceReOpened(workspace);
            }
            
            for (WorkspaceRefreshable provider : providerList) {
                try {
                    provider.refreshWorkspace();
                } catch(Exception ex) {
                    logger.warn(resourceManager.getMessage("ProviderUpdater.update.refreshProvider.exception", provider.getClass().getName()), ex);
                }

                try {
                    provider.refreshWorkspaceFinished();
                } catch (Exception ex) {
                    logger.warn(resourceManager.getMessage("ProviderUpdater.update.restartProvider.exception", provider.getClass().getName()), ex);
                }
            }
        }finally {
            lock.unlock();
        }
    }

    /**
     * Returns false when open throws ObjectsRuntimeException or IllegalStateException, logging the
     * exception at debug level. Any other exception propagates out of update.
     */
    private boolean openWorkspace(WorkspaceConnectionInfo info, Workspace workspace) {
        boolean result = false;
        try {
            result = workspace.open(info);
        } catch (ObjectsRuntimeException ex) {
            logger.debug("open workspace " + info.getServer() + " fail ", ex);
        } catch (IllegalStateException ex){
            /**
             * 连接信息错误时可能抛出IllegalStateException，记录debug日志及异常堆栈
             */
            logger.debug("open workspace " + info.getServer() + " fail ", ex);
        }
        return result;
    }

    /**
     * Copies only those of the eight fields that are non-null, so every field that is null in the
     * source keeps the new object's default value.
     */
    private WorkspaceConnectionInfo copyConnectionInfo(WorkspaceConnectionInfo info) {
        WorkspaceConnectionInfo copyInfo = new WorkspaceConnectionInfo();
        if(info.getServer() != null) {
            copyInfo.setServer(info.getServer());
        }
        if(info.getType() != null) {
            copyInfo.setType(info.getType());
        }
        if(info.getDatabase() != null) {
            copyInfo.setDatabase(info.getDatabase());
        }
        if(info.getDriver() != null) {
            copyInfo.setDriver(info.getDriver());
        }
        if(info.getName() != null) {
            copyInfo.setName(info.getName());
        }
        if(info.getPassword() != null) {
            copyInfo.setPassword(info.getPassword());
        }
        if(info.getUser() != null) {
            copyInfo.setUser(info.getUser());
        }
        if(info.getVersion() != null) {
            copyInfo.setVersion(info.getVersion());
        }
        return copyInfo;
    }
}
