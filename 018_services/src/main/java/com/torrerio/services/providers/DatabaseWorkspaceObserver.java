/*
 * Watches a database workspace for changes by polling its last-update time on a daemon timer and
 * notifying registered listeners. setWorkspace must succeed before start; start then schedules
 * CheckDatabaseWorkspaceChanged at the static interval. When the polled time differs from the
 * stored one, the task asks for the workspace names; if none come back it first passes the
 * constructor's provider list to the disconnect listeners, then notifies the change listeners.
 * Each listener list has its own lock, so adding to a list and broadcasting over that same list do
 * not overlap.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库工作空间观察者
 */
public class DatabaseWorkspaceObserver implements WorkspaceObserver {


    /**
     * Source of this observer's own messages; the null-argument messages below come from the
     * shared commontypes resource instead.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");

    /**
     * 默认支持的工作空间类型
     */
    private static List<WorkspaceType> supportedTypes = Arrays.asList(WorkspaceType.ORACLE,
            WorkspaceType.SQL, WorkspaceType.PGIS, WorkspaceType.PGSQL, WorkspaceType.DM, WorkspaceType.XuGu);
    /**
     * 检查工作空间数据源变更任务的调度间隔
     */
    public static int checkDatasourceConnectionInterval = 3000;

    /**
     * Set only by a successful setWorkspace; start throws while it is still false.
     */
    private boolean workspaceSet = false;

    /**
     * Set at the end of start; once true, setWorkspace throws, so the workspace cannot be swapped
     * under a scheduled task.
     */
    private boolean started = false;

    /**
     * Created only by start when the interval is positive, and cleared by dispose.
     */
    private Timer timer = null;

    private List<WorkspaceChangeListener> workspaceChangeListeners = new ArrayList<WorkspaceChangeListener>();

    private List<WorkspaceDisConnectedListener> disConnectedListeners = new ArrayList<WorkspaceDisConnectedListener>();

    private ReentrantLock changeLock = new ReentrantLock();

    private ReentrantLock disConnectLock = new ReentrantLock();

    private Workspace workspace;

    private CheckDatabaseWorkspaceChanged checkTask;

    /**
     * Volatile so pause and resume from another thread are seen by the timer thread. A paused run
     * skips the check without moving the stored time, so a change made during the pause is
     * reported on the first run after resume.
     */
    private volatile boolean paused;

    //断开连接时通知给监听者的提供者
    private  List<?> providers ;

    /**
     * The providers are handed unchanged to every disconnect listener when the workspace reports
     * no names.
     */
    public <T >DatabaseWorkspaceObserver ( List<T> providers ){
        this.providers = providers;
    }

    public List<?> getProviders() {
        return providers;
    }

    public DatabaseWorkspaceObserver() {
    }

    public void sendMessage() {
        changeLock.lock();
        try {
            for (WorkspaceChangeListener listener : workspaceChangeListeners) {
                listener.workspaceChanged(workspace);
            }
        } finally {
            changeLock.unlock();
        }
    }

    public void sendDisconnectedMessage() {
        disConnectLock.lock();
        try {
            for (WorkspaceDisConnectedListener listener : disConnectedListeners) {
                listener.onDisConnected(this.providers);
            }
        } finally {
            disConnectLock.unlock();
        }
    }

    /**
     *  数据库工作空间变化定时检查任务
     */
    private class CheckDatabaseWorkspaceChanged extends TimerTask {
        /**
         * Baseline taken when start builds the task, so updates made before start are never
         * reported.
         */
        private long lastUpdateTime;

        public CheckDatabaseWorkspaceChanged() {
            this.lastUpdateTime = workspace.getLastUpdateTime().getTime();
        }
        @Override
        public void run() {
            if (paused){
                return;
            }
            long fileLastUpdateTime = workspace.getLastUpdateTime().getTime();
            // Example: with a stored 1000 and a polled 1500, the stored value becomes 1500 and
            // messages go out; the next poll that returns 1500 does nothing.
            if (this.lastUpdateTime != fileLastUpdateTime ) {
                this.lastUpdateTime = fileLastUpdateTime;
                String[] workspaces=getworkspaceNames(workspace);
                // A null or empty name list counts as a lost connection; change listeners are
                // still notified right after.
                if (workspaces == null || workspaces.length == 0) {
                    sendDisconnectedMessage();
                }
                sendMessage();
            }
        }

    }

    public String[] getworkspaceNames(Workspace workspace){
        WorkspaceConnectionInfo connectionInfo = workspace.getConnectionInfo();
        return Workspace.getWorkspaceName(connectionInfo);
    }

    @Override
    public void addListener(WorkspaceChangeListener listener) {
        this.changeLock.lock();
        try {
            workspaceChangeListeners.add(listener);
        } finally {
            this.changeLock.unlock();
        }
    }

    public void addDisconnectedListener(WorkspaceDisConnectedListener listener) {
        this.disConnectLock.lock();
        try {
            disConnectedListeners.add(listener);
        } finally {
            this.disConnectLock.unlock();
        }
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public void setWorkspace(Workspace workspace) {
        if (started) {
            throw new IllegalStateException(resourceManager.getMessage("FileWorkspaceObserver.setWorkspace.alreadyStarted"));
        }
        if (workspace == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil" +
                    ".checkArgument.null", "workspace"));
        }
        WorkspaceConnectionInfo info = workspace.getConnectionInfo();
        if (info == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil" +
                    ".checkArgument.null", "workspace.getConnectionInfo()"));
        }
        if (info.getServer() == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil" +
                    ".checkArgument.null", "WorkspaceConnectionInfo.getServer()"));
        }
        // Only ORACLE, SQL, PGIS, PGSQL, DM and XuGu workspaces are accepted.
        if (!supportedTypes.contains(info.getType())) {
            throw new IllegalArgumentException(resourceManager.getMessage("FileWorkspaceObserver.setWorkspace" +
                    ".unsupportedWorkspaceType", info.getType().name()));
        }
        this.workspace = workspace;
        this.workspaceSet = true;

    }

    @Override
    public void start() {
        if (!workspaceSet) {
            throw new IllegalStateException(resourceManager.getMessage("FileWorkspaceObserver.start.noWorkspace"));
        }
        // A second start returns without scheduling another task.
        if (started) {
            return;
        }

        // With an interval of zero or less no polling happens, yet the observer is still marked as
        // started.
        if (checkDatasourceConnectionInterval > 0) {
            // The daemon timer does not keep the JVM alive; with the default 3000 the first check
            // runs 3000 ms after start and then every 3000 ms.
            timer = new Timer("DatabaseWorkspaceObserver", true);
            checkTask = new CheckDatabaseWorkspaceChanged();
            timer.schedule(checkTask, checkDatasourceConnectionInterval, checkDatasourceConnectionInterval);
        }

        started = true;
    }

    @Override
    public synchronized void dispose() {
        // Each field is read into a local and cleared before it is cancelled, so a repeated
        // dispose finds nulls and does nothing.
        Timer timerTmp = this.timer;
        this.timer = null;
        if (timerTmp != null) {
            timerTmp.cancel();
        }
        CheckDatabaseWorkspaceChanged checkTaskTmp = this.checkTask;
        this.checkTask = null;
        if (checkTaskTmp != null) {
            checkTaskTmp.cancel();
        }
    }

    @Override
    public void pause() {
        this.paused = true;
    }

    @Override
    public void resume() {
        this.paused = false;
    }

    /**
     * Broadcasts to change listeners only; the disconnect listeners and the stored time are left
     * untouched.
     */
    @Override
    public void workspaceChanged() {
        this.sendMessage();
    }
}
