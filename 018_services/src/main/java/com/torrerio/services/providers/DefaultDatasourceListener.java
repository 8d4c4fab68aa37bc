/*
 * Monitors one Datasource's connection, both when the engine reports a disconnect event and each
 * time this timer task runs, and tries to reconnect or refresh it. Both paths go through
 * checkConnection, which is throttled by the static interval in seconds and holds the
 * ReentrantLock supplied by the caller, so listeners sharing that lock check one at a time. A drop
 * from connected or never-checked to disconnected notifies the DatasourceDisConnectListener list
 * once per transition. An IllegalStateException during a check detaches the listener and cancels
 * its task through remove.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceDisconnectedEvent;
import com.torrerio.data.DatasourceDisconnectedListener;
import com.torrerio.data.EngineType;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * 默认的 {@link Datasource} 状态变化监听器实现。
 * 在 {@link Datasource} 断开连接或定时执行时检查连接状态并尝试重连，通过 {@link #getMessage()} 获取国际化信息。
 * 检查间隔为 {@link #getCheckDatasourceConnectionInterval()}。
 */
public class DefaultDatasourceListener extends TimerTask implements DatasourceDisconnectedListener {

    // 默认的资源文件
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");

    // 默认的日志记录实现类
    private static LocLogger logger = LogUtil.getLocLogger(ProviderUpdater.class, resourceManager);

    /**
     * 检测到数据源断开时，重连的间隔时间
     */
    public static int checkDatasourceConnectionInterval = 30;

    /**
     * 数据源连接正常时，是否在更新时间变化后刷新数据源
     */
    public static boolean refreshDatasource = false;
    /**
     * 上次检查的时间
     */
    private long lastCheck = System.currentTimeMillis();

    private Workspace workspace;

    /**
     * Used only to label log messages.
     */
    private String workspaceServer;
    /**
     * Supplied by the caller and possibly shared with other listeners; every check holds it.
     */
    private ReentrantLock lock;

    private Datasource datasource;
    /**
     * Guards remove so that concurrent calls detach the listener only once.
     */
    private final Object monitor = new Object();

    // datasource listener 最后的更新时间
    private String lastUpdateTime;

    /**
     * May stay null, in which case disconnect notifications are skipped.
     */
    private List<DatasourceDisConnectListener> datasourceDisConnectListeners;


    /**
     * 数据源的连接状态
     */
    private Boolean connectedState;



    protected static ResourceManager getMessage() {
        return resourceManager;
    }

    protected static void setLogger(LocLogger pLogger) {
        logger = pLogger;
    }

    protected static int getCheckDatasourceConnectionInterval() {
        return checkDatasourceConnectionInterval;
    }

    protected static void setCheckDatasourceConnectionInterval(int checkDatasourceConnectionInterval) {
        DefaultDatasourceListener.checkDatasourceConnectionInterval = checkDatasourceConnectionInterval;
    }

    protected long getLastCheck() {
        return lastCheck;
    }

    protected void setLastCheck(long lastCheck) {
        this.lastCheck = lastCheck;
    }
    protected String getLastUpadateTime() {
        return this.lastUpdateTime;
    }

    protected void setLastUpadateTime(String lastUpadateTime) {
        this.lastUpdateTime = lastUpadateTime;
    }

    protected Datasource getDatasource() {
        return datasource;
    }

    /**
     * The datasource must be non-null here, since its last-update time becomes the baseline for
     * later refresh comparisons.
     */
    public DefaultDatasourceListener(Workspace workspace, String workspaceServer, Datasource pDatasource, ReentrantLock reentrantLock) {
        this.workspace = workspace;
        this.workspaceServer = workspaceServer;
        this.lock = reentrantLock;
        this.datasource = pDatasource;
        this.lastUpdateTime = this.datasource.getDateLastUpdated();
    }

    public void setDatasourceDisConnectListeners(List<DatasourceDisConnectListener> datasourceDisConnectListeners) {
        this.datasourceDisConnectListeners = datasourceDisConnectListeners;
    }

    @Override
//   数据源断开连接时的回调
    public void datasourceDisconnected(DatasourceDisconnectedEvent arg0) {
        checkConnection(arg0.getDatasource());
    }

    private void checkConnection(Datasource datasource) {
        // A non-positive interval disables both the event path and the timer path.
        if (checkDatasourceConnectionInterval <= 0) {
            return;
        }
        lock.lock();
        try {
            boolean isConnect = false;
            long now = System.currentTimeMillis();
            try {
                // With the default 30, a call less than 30000 ms after lastCheck returns at once;
                // lastCheck only moves at the end of a completed check, so early returns and
                // exceptions leave it unchanged.
                if (now - lastCheck < checkDatasourceConnectionInterval * 1000L) {
                    return;
                }


                isConnect = datasource.isConnected();

                // 向监听者发送“连接已中断”的通知
                if (!isConnect && (this.connectedState == null || this.connectedState) && datasourceDisConnectListeners != null) {
                    for (DatasourceDisConnectListener datasourceDisConnectListener : datasourceDisConnectListeners) {
                        datasourceDisConnectListener.onDatasourceDisConnected(workspace,this.datasource);
                    }
                }
                this.connectedState = isConnect;

                if (isConnect) {
                    // With refreshDatasource false, which is the default, a healthy connection
                    // needs no further work.
                    if (!refreshDatasource) {
                        return;
                    }
                    // 如果数据源连接没有断开，查看最后更新时间，相比之前是否有不一样
                    refreshDatasourceIfUpdated(datasource);
                } else {
                    logger.debug("reconnect " + datasource.getAlias() + "@" + this.workspaceServer);
                    WorkspaceType workspaceType = this.workspace.getType();
                    // ORACLE, SQL and DM workspaces get no reconnect attempt here; an error is
                    // logged only when the workspace has no datasources left.
                    if (workspaceType.equals(WorkspaceType.ORACLE) || workspaceType.equals(WorkspaceType.SQL) || workspaceType.equals(WorkspaceType.DM)) {
                        if (this.workspace.getDatasources().getCount() == 0) {
                            logger.error(resourceManager.getMessage("DefaultDatasourceDisconnectListener.dbworkspace.disconnect", this.workspaceServer));
                        }
                    } else {
                        boolean result = false;
                        // 重连
                        if (!datasource.isOpened() || !(EngineType.PGGIS == datasource.getEngineType() ||
                                EngineType.POSTGRESQL == datasource.getEngineType() ||
                                EngineType.YUKON == datasource.getEngineType())) {
                            result = datasource.connect();
                        }
                        if (!result) {
                            logger.error(resourceManager.getMessage("DefaultDatasourceDisconnectListener.datasource.connect.failed", datasource.getAlias()));
                        }
                    }
                }
                // Reached on a completed check, including the branch where reconnect failed.
                lastCheck = System.currentTimeMillis();
            } finally {
                // Runs even on the throttled return, so every call logs its time, the last check
                // time and the connection result.
                logger.debug("Current:" + formatTime(now) + ";LastCheck:" + formatTime(lastCheck)
                        + ";Interval:" + checkDatasourceConnectionInterval + ";Connected:" + isConnect);
            }
        } catch (IllegalStateException e) {
            this.remove();
            logger.debug(resourceManager.getMessage("DefaultDatasourceDisconnectListener.datasource.disconnect"), e);
        } finally {
            lock.unlock();
        }
    }

    private String formatTime(long time) {
        // A new formatter per call avoids sharing a SimpleDateFormat between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS").format(new Date(time));
    }

    @Override
//    定时检查数据源是否连接
    public void run() {
        // Catching Throwable keeps the Timer alive, since an uncaught exception in a TimerTask
        // ends the timer's thread and every task on it.
        try {
            checkConnection(datasource);
        } catch (Throwable e) {
            logger.debug("DefaultDatasourceListener.run.throwable", e);
        }
    }
    /**
     * Returns false once remove has cleared the datasource.
     */
    public boolean refreshDatasource(boolean force) {
        if (datasource != null) {
            return refreshDatasourceIfForced(datasource, force);
        }

        return false;
    }

    /**
     * 强制刷新数据源，强制刷新数据源信息。
     *
     * @param datasource 进行强制刷新的数据源
     * @param force      是否强制刷新数据源
     */
    private boolean refreshDatasourceIfForced(Datasource datasource, boolean force) {
        // A forced refresh happens only on a connected datasource and, on success, resets the
        // stored update time and returns true; a disconnected source or a thrown refresh falls
        // through to the update-time comparison.
        if (force) {
            //当数据源连接的情况下才去刷新数据源，否则即使强制刷新也不刷新数据源
            if (datasource.isConnected()) {
                try {
                    datasource.refresh();
                    lastUpdateTime = datasource.getDateLastUpdated();
                    return true;
                } catch (Exception e) {
                    logger.debug("datasource.refresh.exception", e);
                }
            }
        }
        return refreshDatasourceIfUpdated(datasource);
    }

    /**
     * 刷新数据源信息。判断 lastUpdateTime 是否为null。若不为null且与当前更新时间不同，则刷新数据源信息；为null，则初始化lastUpdateTime；
     *
     * @param datasource 进行刷新的数据源
     */
    private boolean refreshDatasourceIfUpdated(Datasource datasource) {
        // A disconnected datasource is never refreshed; the caller gets false.
        if (!datasource.isConnected()) {
            logger.warn(resourceManager.getMessage("DefaultDatasourceDisconnectListener.datasource.disconnect.des"));
            return false;
        }
        boolean isRefreshed = false;
        // The first call with no stored time only records a baseline and reports false.
        if (lastUpdateTime == null) {
            lastUpdateTime = datasource.getDateLastUpdated();
        } else {
            String updateTime = datasource.getDateLastUpdated();
            logger.debug("the lastUpdateTime is " + lastUpdateTime + "and the current updateTime " + updateTime);
            // Example: stored t1 and current t2 trigger a refresh, and t2 is stored even if
            // refresh threw, so a failing refresh is not retried for the same update time.
            if (!lastUpdateTime.equals(updateTime)) {
                logger.debug("refresh " + datasource.getAlias() + "@" + this.workspaceServer + " because lastUpdateTime is "
                        + lastUpdateTime + "and the current updateTime " + updateTime);
                try {
                    datasource.refresh();
                    isRefreshed = true;
                } catch (Exception e) {
                    logger.debug("datasource.refresh.exception", e);
                }
                lastUpdateTime = updateTime;
            }
        }
        return isRefreshed;
    }



    /**
     * 移除当前 {@link DefaultDatasourceListener} 对应的 {@link #getDatasource()} 的
     * {@link DatasourceDisconnectedListener}，并取消当前的定时任务。如果当前的 {@link #getDatasource()}
     * 为空则不做任何操作。*请谨慎调用。*
     */
    public void remove() {
        synchronized (monitor) {
            // A second call finds the field already null and returns without touching the timer.
            if (datasource == null) {
                return;
            }
            datasource.removeDisconnectedListener(this);
            datasource = null;
            // Cancels this TimerTask so the timer stops scheduling it; the timer itself keeps
            // running.
            super.cancel();
        }
    }
}
