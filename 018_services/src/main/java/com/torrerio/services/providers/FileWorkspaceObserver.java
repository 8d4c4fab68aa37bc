/*
 * Watches a file-based workspace by polling the workspace file's size and modification time on a
 * timer and telling registered listeners when either changes. setWorkspace checks that the
 * workspace points at an existing regular file of a supported type and must come before start.
 * start snapshots the file into a new CheckFile task and schedules it every DEFAULT_CHECK_PERIOD
 * milliseconds. The listener list is guarded by a ReentrantLock, and the lifecycle fields by the
 * object monitor. workspaceChanged lets a caller announce a change it made itself and then
 * re-snapshots the file, so the poller does not report that change a second time.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.CatchExceptionCallUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * 本地文件工作空间观察者。
 * {@link #checkTask} 定时检查工作空间文件的修改时间和长度，如果检查到了变化就通知
 * {@link #listeners} 工作空间已变化。
 */
public class FileWorkspaceObserver implements WorkspaceObserver {

    /**
     * 文件类型工作空间变化检查的默认周期，单位为毫秒
     */
    public static final long DEFAULT_CHECK_PERIOD = 3000;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    private static LocLogger logger = LogUtil.getLocLogger(FileWorkspaceObserver.class, resourceManager);

    /**
     * Set only at the end of a successful setWorkspace; start throws until it is true.
     */
    private boolean infoSetted = false;
    private boolean started = false;
    /**
     * The connection info's server string, polled as a local file path.
     */
    private String workspaceFilePath = null;
    /**
     * May be owned or shared; an owned timer is cancelled and set to null by dispose.
     */
    private Timer timer = null;
    private List<WorkspaceChangeListener> listeners = new ArrayList<WorkspaceChangeListener>();
    private ReentrantLock lock = new ReentrantLock();
    private Workspace workspace;
    /**
     * Replaced by a fresh task on every start, so each start re-snapshots the file.
     */
    private CheckFile checkTask;
    /**
     * Makes dispose run once per start; start clears it again.
     */
    private boolean disposed = false;
    /**
     * 构造这个观察者时没有传 Timer 则是 true
     * 调用构造方法 FileWorkspaceObserver(Timer timer, boolean shouldDisposeTimer)
     * 时，shouldDisposeTimer 可以为 true 或者 false
     */
    private boolean shouldDisposeTimer = true;
    /**
     * 是否暂停
     */
    private volatile boolean paused;

    /**
     * 默认构造函数。
     * 不需要传入自定义的Timer对象。
     */
    public FileWorkspaceObserver() {
        // This observer owns its daemon timer and cancels it on dispose.
        this(new Timer("FileWorkspaceObserver", true), true);
    }

    /**
     * 使用传入的 Timer 构造，dispose 时不 cancel 该 Timer。
     *
     * @param timer 文件观察者需要启动的定时器。
     */
    FileWorkspaceObserver(Timer timer) {
        // A timer passed in this way is shared, so dispose cancels only this observer's task.
        this(timer, false);
    }

    /**
     * @param timer 文件类型工作空间监听启用的Timer对象
     * @param shouldDisposeTimer true，Dispose时，同时 cancel Timer；false，Dispose时，不 cancel Timer
     */
    FileWorkspaceObserver(Timer timer, boolean shouldDisposeTimer) {
        // A null timer is allowed; start then creates its own daemon timer.
        this.timer = timer;
        this.shouldDisposeTimer = shouldDisposeTimer;
    }

    @Override
    public void addListener(WorkspaceChangeListener listener) {
        lock.lock();
        try {
            listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }


    /**
     * 发送消息 通知all listener workspaceChange
     */
    public void sendMessage() {
        // Listeners run while the lock is held, so addListener from another thread waits until the
        // broadcast ends.
        lock.lock();
        try {
            for (WorkspaceChangeListener listener : listeners) {
                listener.workspaceChanged(workspace);
            }
        } finally {
            lock.unlock();
        }
    }

    private class CheckFile extends TimerTask {
        private long lastModified;
        private long length;
        private String path;

        /**
         * File.lastModified and File.length return 0 for a missing file, so a file absent at start
         * is recorded as 0 and 0.
         */
        public CheckFile(String path) {
            File file = new File(path);
            this.lastModified = file.lastModified();
            this.length = file.length();
            this.path = path;
        }

        @Override
        public void run() {
            // A paused run leaves the snapshot unchanged, so a change made during the pause is
            // reported on the first run after resume.
            if (paused) {
                return;
            }
            // The handler given alongside only logs the exception at debug level.
            CatchExceptionCallUtil.call(
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            File file = new File(path);
                            long lastModified2 = file.lastModified();
                            long length2 = file.length();
                            // While the file is missing the old snapshot is kept and nothing is
                            // sent.
                            if (!file.exists()) {
                                return null;
                            }
                            // Either value differing is enough: same length 4096 with lastModified
                            // moving from 1000 to 2000 still notifies, and both fields take the
                            // new values for the next comparison.
                            if (length != length2 || lastModified != lastModified2) {
                                length = length2;
                                lastModified = lastModified2;
                                sendMessage();
                            }
                            return null;
                        }
                    },
                    new CatchExceptionCallUtil.ExceptionHandler() {
                        @Override
                        public void handle(Exception e) {
                            logger.debug("FileWorkspaceObserver.CheckFile" + ".exception", e);
                        }
                    });
        }

        /**
         * Takes the same snapshot as run, but without notifying; workspaceChanged uses it after
         * its own broadcast.
         */
        void updateFileState() {
            File file = new File(path);
            long lastModified2 = file.lastModified();
            long length2 = file.length();
            if (!file.exists()) {
                return;
            }
            length = length2;
            lastModified = lastModified2;
        }

    }

    @Override
    public Workspace getWorkspace() {
        return this.workspace;
    }

    /**
     * 设置要观察的文件型工作空间。
     *
     * @param workspace 工作空间
     */
    @Override
    public void setWorkspace(Workspace workspace) {
        if (isStarted()) {
            throw new IllegalStateException(resourceManager.getMessage("FileWorkspaceObserver.setWorkspace" +
                    ".alreadyStarted"));
        }
        if (workspace == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage
                    ("CommonUtil" +
                            ".checkArgument" +
                            ".null", "workspace"));
        }
        WorkspaceConnectionInfo info = workspace.getConnectionInfo();
        if (info == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage
                    ("CommonUtil" +
                            ".checkArgument" +
                            ".null", "workspace.getConnectionInfo()"));
        }
        if (info.getServer() == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage
                    ("CommonUtil" +
                            ".checkArgument" +
                            ".null", "WorkspaceConnectionInfo.getServer()"));
        }
        // The server string must name an existing regular file, not a directory.
        File file = new File(info.getServer());
        if(!file.exists()){
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage
                    ("File.notFound",info.getServer()));
        }
        if (!file.isFile()) {
            throw new IllegalArgumentException(resourceManager.getMessage("FileWorkspaceObserver.setWorkspace" +
                    ".workspacePath.notFile"));
        }

        // supportedTypes is static, so it is initialized before any instance exists even though it
        // is declared at the end of the class.
        if (!supportedTypes.contains(info.getType())) {
            throw new IllegalArgumentException(resourceManager.getMessage("FileWorkspaceObserver.setWorkspace" +
                    ".unsupportedWorkspaceType", info.getType().name()));
        }
        // The workspace flag is set last, after the path and workspace it vouches for.
        this.setworkspaceFilePath(info.getServer());
        this.workspace = workspace;
        this.setInfoSetted(true);
    }

    /**
     * @param workspaceFilePath 工作空间文件路径
     */
    public synchronized void setworkspaceFilePath(String workspaceFilePath) {
        this.workspaceFilePath = workspaceFilePath;
    }

    /**
     * @param isInfoSetted ture 已经设置workspace
     */
    public synchronized void setInfoSetted(boolean isInfoSetted) {
        this.infoSetted = isInfoSetted;
    }

    /**
     * @return ture Observe已经开始
     */
    public synchronized boolean isStarted() {
        return this.started;
    }

    /**
     * 开始定时检查工作空间文件的变化。
     */
    @Override
    public synchronized void start() {
        if (!infoSetted) {
            throw new IllegalStateException(resourceManager.getMessage("FileWorkspaceObserver.start.noWorkspace"));
        }
        if (started) {
            return;
        }
        // Clearing the flag lets a later dispose run again after a restart.
        disposed = false;
        //开始记录文件的状态，以便在后续与后一次的状态比较
        checkTask = new CheckFile(workspaceFilePath);
        // A restart after dispose has cancelled an owned timer needs a new one, because a
        // cancelled Timer rejects new tasks.
        if (timer == null) {
            timer = new Timer("FileWorkspaceObserver", true);
        }
        // The first check runs one period after start, then every 3000 ms.
        timer.schedule(checkTask, DEFAULT_CHECK_PERIOD, DEFAULT_CHECK_PERIOD);
        started = true;
    }

    @Override
    public synchronized void dispose() {
        if (!disposed) {
            disposed = true;
            started = false;
            // A shared timer is left running, and only this observer's task is cancelled below.
            if (timer != null && shouldDisposeTimer) {
                timer.cancel();
                this.timer = null;
            }
            if (checkTask != null) {
                checkTask.cancel();
            }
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

    @Override
    public void workspaceChanged() {
        // Listeners are told first, then the snapshot is refreshed; the refresh does nothing if
        // start has never created a task.
        sendMessage();
        refreshFileInfo();
    }

    private synchronized void refreshFileInfo() {
        if (checkTask != null) {
            checkTask.updateFileState();
        }
    }

    /**
     * 检查的文件类型包括 SMW,SMWU,SXW,SXWU
     */
    private static List<WorkspaceType> supportedTypes = Arrays.asList(WorkspaceType.SMW, WorkspaceType.SMWU, WorkspaceType.SXW, WorkspaceType.SXW, WorkspaceType.SXWU);
}
