/*
 * Keeps one process-wide cache of opened engine workspaces, keyed by the string form of a
 * connection info's hash code, and tracks which holder objects (map providers and similar) use
 * each workspace so that the last holder to release it causes its disposal. The static methods
 * delegate to a replaceable InnerContainer, whose ReentrantLock guards the workspace map, the
 * workspace-to-holders list and the per-workspace listener proxies. Opening runs through
 * InnerContainer.get: licence checks, local-path resolution, building the engine connection info,
 * opening, then attaching per-datasource connection checkers and idle-dataset releasers that run
 * on daemon timers. InnerContainer.remove drops one holder; a workspace left without holders is
 * unmapped and disposed after the lock is released, and once nothing is mapped the whole container
 * is torn down. Dataset-edit events clear matching map caches and widen map bounds.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.data.ObjectsRuntimeException;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceClosedEvent;
import com.torrerio.data.WorkspaceClosedListener;
import com.torrerio.data.WorkspaceClosingEvent;
import com.torrerio.data.WorkspaceClosingListener;
import com.torrerio.data.WorkspaceOpenedEvent;
import com.torrerio.data.WorkspaceOpenedListener;
import com.torrerio.data.WorkspaceType;
import com.torrerio.server.common.MasterInfoFetcherImpl;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.event.DatasetEditedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.util.FinallyCallUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Static facade with a private constructor: every public call forwards to the shared
 * InnerContainer held in the container field, adding debug logging and password masking on the
 * way.
 */
public final class WorkspaceContainer {
    /**
     * Bundle that backs the localized log and exception messages of both this class and
     * InnerContainer.
     */
    public static final String BUNDLE_NAME = "com.torrerio.services.providers.util.WorkspaceContainer";

    /**
     * Passed to Environment.setMaxStdIO during class initialization, and only when ProductTypeUtil
     * reports a server product.
     */
    private static final int MAX_STD_IO = 2048;

    /**
     * Consulted only when deriving a log caption from a workspace file name if the connection info
     * carries no name.
     */
    private static final WorkspaceType[] SUPPORTED_WORKSPACE_TYPES = new WorkspaceType[] { WorkspaceType.SMWU, WorkspaceType.SXWU };
    /**
     * Created during class initialization, before resourceManager and logger below are assigned;
     * InnerContainer therefore builds its own logger. It can be swapped by setInnerContainer, and
     * the static interval setters recreate it lazily when it is null.
     */
    private static InnerContainer container = new InnerContainer();
    /**
     * Outer disposal flag: set true by dispose() and reset to false by get and
     * addWorkspaceUpdateListener; isDisposed combines it with the inner container's own flag.
     */
    private static boolean disposed = false;
    /**
     * For non-local workspaces and non-UDB/UDBX datasources, the licence checks pass as soon as
     * any one of these types is allowed and throw only when none is.
     */
    private static LicenseType[] licenseTypes = new LicenseType[] { LicenseType.STANDARD, LicenseType.PROFESSIONAL, LicenseType.ENTERPRISE,
            LicenseType.DATABASE_ENGINE, LicenseType.ULTRA_16CORES };
    /**
     * Assigned at the end of the static block, so static methods may log only once class
     * initialization has finished.
     */
    private static ResourceManager resourceManager;
    private static LocLogger logger;

    static {
        // The maximum I/O setting applies only to server products; in the express licence, the
        // listener registration and shutdown hook below are skipped entirely.
        if (ProductTypeUtil.isServer()) {
            Environment.setMaxStdIO(MAX_STD_IO);
        }

        if (!ServerLicenseChecker.isExpress()) {
            // Registers the container instance that exists at class initialization as the receiver
            // of dataset-edit notifications, which arrive in notifyDatasetEdited.
            EventUtils.registerEventListener(DatasetEditedListener.class, container);
            // 关闭钩子启动前先注销数据集编辑监听器，运行时释放容器
            Runtime.getRuntime().addShutdownHook(new Thread("WorkspaceContainer Destroy Hook") {
                // Overriding start removes the dataset-edit listener on the thread that launches
                // the hook, before the hook thread runs, so no edit notification reaches the
                // container while or after it is disposed.
                @Override
                public synchronized void start() {
                    EventUtils.removeListener(DatasetEditedListener.class, container);
                    super.start();
                }

                @Override
                public void run() {
                    if (container != null) {
                        container.dispose();
                    }
                }
            });
        }
        resourceManager = new ResourceManager(BUNDLE_NAME);
        logger = LogUtil.getLocLogger(WorkspaceContainer.class, resourceManager);
    }

    private WorkspaceContainer() {
    }

    /**
     * Returns the live inner container so callers can use operations, such as refresh or idle
     * release, that the static facade does not expose.
     */
    public static InnerContainer getInnerContainer() {
        return container;
    }

    /**
     * Returns the inner map itself, keyed by hash strings, not a copy; changes made by the
     * container later are visible through it.
     */
    public static Map<Object, Workspace> getOpenedWorkspaces() {
        return container.getOpenedWorkspaces();
    }

    public static void setInnerContainer(InnerContainer icontainer) {
        container = icontainer;
    }

    /**
     * 判断当前容器内是够包含制定的工作空间。
     * 
     * @param workspaceKey
     *            工作空间的唯一标识，根据{@link WorkspaceConnectionInfo#hashCode()}计算获得。
     * @return 返回true，如果容器中包含指定的工作空间；否则返回false.
     */
    public static boolean contains(String workspaceKey) {
        // Key format matches what get stores, for example a connection info whose hashCode is
        // 12345 is held under "12345".
        logger.debug("WorkspaceContainer.contains({}).", workspaceKey);
        return container.contains(workspaceKey);
    }

    /**
     * 返回当前容器中所维护的所有工作空间。
     * 
     * @return 工作空间列表。
     */
    public static List<Workspace> listAll() {
        // Copies the map values into a new list without taking the container lock; the
        // ConcurrentHashMap iterator tolerates concurrent puts and removals, so the result is a
        // point-in-time view.
        logger.debug("WorkspaceContainer.listAll().");
        List<Workspace> workspaces = new ArrayList<Workspace>();
        for (Map.Entry<Object, Workspace> entry : container.getOpenedWorkspaces().entrySet()){
            workspaces.add(entry.getValue());
        }
        return workspaces;
    }

    public static Workspace get(WorkspaceConnectionInfo workspaceConnectionInfo, Object reference) {
        // The connection info is logged through a masked copy so the password never reaches the
        // log; disposed is cleared because a successful get means the container is in use again.
        logger.debug("WorkspaceContainer.get({}, {}).", copyWithMaskedPassword(workspaceConnectionInfo), reference);
        disposed = false;
        return container.get(workspaceConnectionInfo, reference);
    }

    public static List<String> refreshWorkspace(WorkspaceConnectionInfo workspaceConnectionInfo, Map<String, List<String>> datasets, boolean needRefresh) {
        // Wraps InnerContainer.refreshWorkspace, which opens or reuses the workspace under a
        // temporary holder and throws IllegalArgumentException when it cannot be opened.
        logger.debug("WorkspaceContainer.refreshWorkspace({}).", copyWithMaskedPassword(workspaceConnectionInfo));
        return container.refreshWorkspace(workspaceConnectionInfo, datasets, needRefresh);
    }

    public static WorkspaceConnectionInfo findConnectionInfo(Object mapProvider) {
        logger.debug("WorkspaceContainer.findConnectionInfo({}).", mapProvider);
        // Returns null when no workspace lists the given object among its holders; a null argument
        // raises IllegalArgumentException in the inner container.
        return container.findConnectionInfo(mapProvider);
    }

    public static Map<String, WorkspaceOpenInfo> getWorkspaceStatus() {
        logger.debug("WorkspaceContainer.getWorkspaceStatus().");
        // Returns the inner map of open messages keyed by the engine server path, including
        // entries for failed open attempts.
        return container.getWorkspaceStatus();
    }

    public static void clearCache(Workspace workspace, Rectangle2D bounds, String datasourceName, String datasetName) {
        logger.debug("WorkspaceContainer.clearCache({}, {}, {}, {}).", workspace, bounds, datasourceName, datasetName);
        // Clears tile caches only for maps of the workspace's MapProvider holders that contain a
        // layer of the named dataset.
        container.clearCache(workspace, bounds, datasourceName, datasetName);
    }

    public static void remove(Workspace workspace, Object reference) {
        logger.debug("WorkspaceContainer.remove({}, {}).", workspace, reference);
        // Releases one holder; the workspace is disposed only when this was its last holder.
        container.remove(workspace, reference);
    }

    public static boolean addClosingListener(Workspace workspace, WorkspaceClosingListener listener) {
        // Returns false when the listener was added while the workspace was closing; for a
        // workspace created outside this container the listener is discarded and true is returned.
        return container.addClosingListener(workspace, listener);
    }

    public static void removeClosingListener(Workspace workspace, WorkspaceClosingListener listener) {
        container.removeClosingListener(workspace, listener);
    }

    public static void dispose() {
        logger.debug("WorkspaceContainer.dispose().");
        // The outer flag is set after the inner dispose, so it stays false if the inner dispose
        // throws.
        container.dispose();
        disposed = true;
    }

    public static boolean isDisposed() {
        // Reports true when either flag is set, for example after InnerContainer.remove released
        // the last mapped workspace, which sets only the inner flag.
        if (!disposed) {
            return container.disposed;
        }
        return disposed;
    }

    /**
     * 添加一个工作空间更新监听器。
     * 
     * @param l
     *            要添加的工作空间更新监听器。
     */
    public static void addWorkspaceUpdateListener(WorkspaceUpdateListener l) {
        // Clears the outer flag because registering a listener indicates the container is being
        // used again.
        logger.debug("WorkspaceContainer.addWorkspaceUpdateListener({}).", l);
        disposed = false;
        container.addWorkspaceUpdateListener(l);
    }

    /**
     * 添加一个数据库连接断开的相关监听器。
     * 
     * @param l
     *            添加的工作空间断开连接监听器。
     */
    public static void addWorkspaceDisConnectedListener(WorkspaceDisConnectedListener l) {
        logger.debug("WorkspaceContainer.addWorkspaceDisConnectedListener({}).", l);
        // Forwarded to the ProviderUpdateControl without taking the container lock.
        container.addWorkspaceDisConnectedListener(l);
    }

    /**
     * 获取指定Workspace 对象的持有者（MapProvider,RasterProvider 等）的列表
     * 
     * @param iworkspace
     *            Workspace 对象
     * @return 持有者列表
     */
    public static List<Object> getProvidersFromWorkspace(Workspace iworkspace) {
        // Returns the holder list stored for the workspace itself, not a copy, or a new empty list
        // when the workspace has no holders.
        return container.getProvidersFromWorkspace(iworkspace);
    }

    /**
     * Owns the workspace cache and holder bookkeeping; also receives dataset-edit events as a
     * DatasetEditedListener.
     */
    protected static class InnerContainer implements DatasetEditedListener {
        /**
         * Separate static logger so logging works even though this class is instantiated during
         * the outer class's static initialization, before the outer logger exists.
         */
        private static ResourceManager resourceManager = new ResourceManager(BUNDLE_NAME);
        private static LocLogger logger = LogUtil.getLocLogger(WorkspaceContainer.class, resourceManager);
        /**
         * Concurrent map so lock-free reads such as listAll see a consistent iterator; writes
         * happen under lock. The same workspace can sit under several keys through the put
         * methods, which is why removal scans all values.
         */
        private Map<Object, Workspace> openedWorkspaces = new ConcurrentHashMap<Object, Workspace>();
        /**
         * Identity map: proxies are found by the exact Workspace object, regardless of how
         * Workspace defines equals.
         */
        private Map<Workspace, WorkspaceListenerProxy> listenerProxies = new IdentityHashMap<Workspace, WorkspaceListenerProxy>();
        /**
         * Open result messages keyed by the engine server path; each open attempt overwrites the
         * previous entry for the same path.
         */
        private Map<String, WorkspaceOpenInfo> workspaceOpenInfos = new ConcurrentHashMap<String, WorkspaceOpenInfo>();
        /**
         * Connection infos whose workspace held an SDBPLUS datasource; get throws for them at once
         * without reopening. Lookups rely on WorkspaceConnectionInfo equals and hashCode.
         */
        private Set<WorkspaceConnectionInfo> invalidConnectionInfos = new HashSet<WorkspaceConnectionInfo>();
        /**
         * The same lock is handed to ProviderUpdateControl, DefaultDatasourceListener and
         * IdleDatasetReleaser, so container operations and those objects share a single monitor.
         */
        private ReentrantLock lock = new ReentrantLock();
        private ProviderUpdateControl updateControl = new ProviderUpdateControl(lock);
        /**
         * One pair per workspace, matched by reference in findPair and indexOfPair, listing the
         * holders currently using that workspace.
         */
        private List<ObjectReferencePair<Workspace, Object>> wppList = new ArrayList<ObjectReferencePair<Workspace, Object>>();
        /** 判断容器是否已dispose，true为已dispose */
        private boolean disposed = false;

        /**
         * Package-visible factories so code in the same package can substitute workspace and
         * connection-info creation.
         */
        WorkspaceFactory workspaceFactory = new DefaultWorkspaceFactory();
        WorkspaceConnectionInfoFactory connectionInfoFactory = new DefaultWorkspaceConnectionInfoFactory();

        private DatasourceDisconnectedListenerContainer disconnectedListenerContainer;

        public InnerContainer() {
            // The disconnect container is registered as an update listener so that its
            // per-datasource listeners and releasers are detached before a workspace update and
            // attached again after a reopen.
            disconnectedListenerContainer = new DatasourceDisconnectedListenerContainer();
            updateControl.addWorkspaceUpdateListener(disconnectedListenerContainer);
        }

        public void removeClosingListener(Workspace workspace, WorkspaceClosingListener listener) {
            // A workspace without a proxy maps to the null proxy, so removal for an unknown
            // workspace does nothing.
            lock.lock();
            try {
                getListenerProxy(workspace).removeListener(listener);
            } finally {
                lock.unlock();
            }
        }

        public void setDatasourceDisconnectedListenerContainer(DatasourceDisconnectedListenerContainer datasourceDisconnectedListenerContainer) {
            this.disconnectedListenerContainer = datasourceDisconnectedListenerContainer;
        }

        public boolean addClosingListener(Workspace workspace, WorkspaceClosingListener listener) {
            lock.lock();
            try {
                return getListenerProxy(workspace).addListener(listener);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Never returns null: unknown workspaces get the shared no-op proxy, which lets callers
         * skip null checks.
         */
        private WorkspaceListenerProxy getListenerProxy(Workspace workspace) {
            WorkspaceListenerProxy wp = listenerProxies.get(workspace);
            return wp == null ? NullWorkspaceListenerProxy.INSTANCE : wp;
        }

        /**
         * Takes the proxy out of the map, returning the no-op proxy when none was registered, so
         * disposal can always call removeAllListener.
         */
        private WorkspaceListenerProxy removeListenerProxy(Workspace workspace) {
            WorkspaceListenerProxy wp = listenerProxies.remove(workspace);
            return wp == null ? NullWorkspaceListenerProxy.INSTANCE : wp;
        }

        /**
         * 添加一个工作空间更新监听器。
         * 
         * @param listener
         *            要添加的工作空间更新监听器。
         */
        public void addWorkspaceUpdateListener(WorkspaceUpdateListener listener) {
            // The disposed flag is cleared before locking, matching the outer facade's behaviour
            // for listener registration.
            disposed = false;
            lock.lock();
            try {
                updateControl.addWorkspaceUpdateListener(listener);
            } finally {
                lock.unlock();
            }
        }

        /**
         * 添加一个数据库连接断开的相关监听器。
         * 
         * @param listener
         *            添加的工作空间断开连接监听器。
         */
        public void addWorkspaceDisConnectedListener(WorkspaceDisConnectedListener listener) {
            // Unlike addWorkspaceUpdateListener, this registration does not take the container
            // lock.
            updateControl.addWorkspaceDisConnectedListener(listener);
        }

        public WorkspaceConnectionInfo findConnectionInfo(Object mapProvider) {
            // The provider is matched with contains on each holder list, which uses equals.
            if (mapProvider == null) {
                throw new IllegalArgumentException("The provider that want to find the workspace must not be null");
            }
            WorkspaceConnectionInfo connectionInfo = null;
            lock.lock();
            try {
                Workspace workspace = null;
                List<ObjectReferencePair<Workspace, Object>> referencelist = getWPPList();
                // 找到后直接退出循环
                for (int i = -1; ++i < referencelist.size() && workspace == null;) {
                    ObjectReferencePair<Workspace, Object> referencePair = referencelist.get(i);
                    if (referencePair.referenceList != null && referencePair.referenceList.contains(mapProvider)) {
                        workspace = referencePair.obj;
                    }
                }

                if (workspace != null) {
                    // Converts the engine's connection info into the service-level type, so the
                    // result does not depend on how the workspace was first requested.
                    connectionInfo = CommontypesConversion.getWorkspaceConnectionInfo(workspace.getConnectionInfo());
                }
            } finally {
                lock.unlock();
            }

            return connectionInfo;

        }

        /**
         * 判断当前容器内是否包含指定的工作空间。
         * 
         * @param workspaceKey
         *            工作空间唯一标识，根据{@link WorkspaceConnectionInfo#hashCode()}计算获得。
         * @return 返回true，如果容器中包含指定的工作空间；否则返回false.
         */
        public boolean contains(String workspaceKey) {
            // Taken under the lock so the answer is ordered with puts and removals, which also
            // happen under it.
            lock.lock();
            try {
                boolean contains = false;
                if (openedWorkspaces.containsKey(workspaceKey)) {
                    contains = true;
                }
                return contains;
            } finally {
                lock.unlock();
            }
        }

        /**
         * 根据唯一标识返回容器中的工作空间。
         * 
         * @return 对应的工作空间，不存在时返回null。
         */
        public Workspace getWorkspaceByKey(String workspaceKey) {
            // Used by notifyDatasetEdited, whose events carry the hash-string key rather than a
            // connection info.
            lock.lock();
            try {
                return openedWorkspaces.get(workspaceKey);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Stores under an arbitrary key; no holder is recorded, so remove will return early for
         * the workspace unless it is also obtained through get.
         */
        public void put(String key, Workspace workspace) {
            lock.lock();
            try {
                openedWorkspaces.put(key, workspace);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Keys by the hash of the given info as passed; get keys a local, password-less info by
         * its parsed server form, so the two keys can differ for the same workspace.
         */
        public void put(WorkspaceConnectionInfo connectionInfo, Workspace workspace) {
            lock.lock();
            try {
                openedWorkspaces.put(String.valueOf(connectionInfo.hashCode()), workspace);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Opens or reuses the workspace and records the reference as a holder; a null result, for
         * a licence failure or a failed open, records nothing. Refreshable holders are also
         * registered with the update control so they are notified when the workspace changes.
         */
        public Workspace get(WorkspaceConnectionInfo workspaceConnectionInfo, Object reference) {
            if (reference == null) {
                throw new IllegalArgumentException("The provider that want to use the workspace must not be null");
            }
            disposed = false;
            lock.lock();
            try {
                Workspace workspace = get(workspaceConnectionInfo);
                if (workspace != null) {
                    addReference(workspace, reference);
                    if (reference instanceof WorkspaceRefreshable) {
                        updateControl.add(workspace, (WorkspaceRefreshable) reference);
                    }
                }
                return workspace;
            } finally {
                lock.unlock();
            }
        }

        public List<String> refreshWorkspace(WorkspaceConnectionInfo workspaceConnectionInfo, Map<String, List<String>> datasets, boolean needRefresh) {
            // 将工作空间的生命周期交给引用内容，避免因为在refresh datasouce的过程中，导致了工作空间被dipose了。
            Object reference = new Object();
            Workspace workspace = null;
            try {
                workspace = get(workspaceConnectionInfo, reference);
                if (workspace == null) {
                    // 作为一个探测方法，没有打开工作空间即报错。
                    logger.warn(resourceManager.getMessage("WorkspaceContainer.getWorkspace.failed", workspaceConnectionInfo.toStandardString()));
                    throw new IllegalArgumentException("The workspace connection info is illegal");
                }
                // Observation is paused during the refresh and, in the finally block, the change
                // is announced before observation resumes and before the temporary holder is
                // released.
                pauseWorkspaceObserver(workspace);
                // Returns the aliases of datasources whose refresh succeeded; only datasources
                // that got a connection checker, the SQL engine types, take part.
                return disconnectedListenerContainer.refreshDatasource(workspace, datasets, needRefresh);
            } finally {
                notifyWorkspaceChanged(workspace);
                resumeWorkspaceObserver(workspace);
                if (workspace != null) {
                    remove(workspace, reference);
                }
            }

        }

        
        public void releaseIdleDataset(WorkspaceConnectionInfo workspaceConnectionInfo) {
            // Same temporary-holder pattern as refreshWorkspace; here get runs outside the try, so
            // release happens only once a workspace was obtained.
            Object reference = new Object();
            Workspace workspace = get(workspaceConnectionInfo, reference);
            if (workspace == null) {
                logger.warn(resourceManager.getMessage("WorkspaceContainer.getWorkspace.failed", workspaceConnectionInfo.toStandardString()));
                throw new IllegalArgumentException("The workspace connection info is illegal");
            }
            try {
                disconnectedListenerContainer.releaseIdleDataset(workspace);
            } finally {
                remove(workspace, reference);
            }
        }

        /**
         * 添加数据库断开连接的监听器
         * 
         * @param listener
         */
        public void addDatasourceDisConnectListener(DatasourceDisConnectListener listener) {
            // Listeners added here are shared with every connection checker created from now on,
            // and with those already created that keep the same list.
            disconnectedListenerContainer.addDatasourceDisConnectListener(listener);
        }

        public void remove(Workspace workspace, Object reference) {
            // Entries to dispose are gathered while locked but disposed only after unlock, so
            // engine disposal never runs while holding the container lock.
            List<DisposeWorkspaceEntry> entries = new LinkedList<DisposeWorkspaceEntry>();
            DisposeWorkspaceEntry entry = null;
            lock.lock();
            try {
                // An early return still runs the finally block; if both the holder list and the
                // map are empty at that point, the whole container is torn down and marked
                // disposed.
                if (!containsWorkspace(workspace)) {
                    return;
                }
                // The update control drops the holder before its pair is checked, even if the
                // workspace turns out to have no pair.
                updateControl.remove(workspace, reference);

                // The pair lookup uses reference identity, whereas containsWorkspace above
                // compared with equals.
                int indexPairs = indexOfPair(workspace);
                if (indexPairs == -1) {
                    return;
                }
                ObjectReferencePair<Workspace, Object> pair = getWPPList().get(indexPairs);
                pair.remove(reference);
                // Only when the holder list becomes empty are the connection checkers and
                // releasers detached, the pair removed and every map key for the workspace
                // removed.
                if (pair.referenceList.size() == 0) {
                    disconnectedListenerContainer.removeListenerFromAllDatasourceOfWorkspace(workspace);
                    disconnectedListenerContainer.removeReleaserFromAllDatasourceOfWorkspace(workspace);
                    getWPPList().remove(indexPairs);
                    entry = removeWorkspaceEntry(pair.obj);
                }
            } finally {
                try {
                    // When no pairs and no mapped workspaces remain, any leftover state is
                    // collected for disposal; the workspace just unmapped is not among them,
                    // because removeWorkspaceEntry already took it out of the map.
                    if (wppList.size() == 0 && openedWorkspaces.size() == 0) {
                        collectDisposeEntries(entries);
                    }
                } finally {
                    // The unlock comes first; entry.dispose runs in an inner finally so the
                    // released workspace is still disposed if disposing the collected entries
                    // throws.
                    lock.unlock();
                    try {
                        disposeEntries(entries);
                    } finally {
                        if (entry != null) {
                            entry.dispose();
                        }
                    }
                }
            }

        }

        public void clearCache(Workspace workspace, Rectangle2D bounds, String datasourceName, String datasetName) {
            // Runs under the lock, so every provider's clearCache call executes while the
            // container lock is held.
            lock.lock();
            try {
                List<MapProvider> mapProviders = getMapProviders(workspace);
                for (MapProvider mapProvider : mapProviders) {
                    List<String> mapNames = mapProvider.getNames();
                    for (String mapName : mapNames) {
                        if (hasLayerOfDataset(mapProvider, mapName, datasourceName, datasetName)) {
                            mapProvider.clearCache(mapName, bounds);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Converts the edited bounds from the dataset's coordinate system into each matching map's
         * system and enlarges the map's default bounds when they do not already contain them.
         */
        private void updateMapBounds(Workspace workspace, Rectangle2D bounds, String datasourceName, String datasetName) {
            lock.lock();
            try {
                List<MapProvider> mapProviders = getMapProviders(workspace);
                // The dataset's coordinate system is read once from the workspace; it is null when
                // the datasource or dataset cannot be found.
                PrjCoordSys oldCoordSys = getPrjCoordSys(workspace, datasourceName, datasetName);
                for (MapProvider mapProvider : mapProviders) {
                    List<String> mapNames = mapProvider.getNames();
                    for (String mapName : mapNames) {
                        if (hasLayerOfDataset(mapProvider, mapName, datasourceName, datasetName)) {
                            MapParameter param = mapProvider.getDefaultMapParameter(mapName);
                            com.torrerio.data.PrjCoordSys targetPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(param.prjCoordSys);
                            Rectangle2D editedBounds = convertBounds(bounds, targetPrjCoordSys, oldCoordSys);
                            // A null conversion means the systems cannot be reconciled, and that
                            // map is left unchanged.
                            if (editedBounds == null) {
                                continue;
                            }

                            // Only bounds that are not already covered are widened: map bounds
                            // (0,0,10,10) and edited bounds (5,5,15,12) are replaced by their
                            // union, while edited bounds (2,2,3,3) leave them as they are.
                            if (!param.bounds.contains(editedBounds)) {
                                Rectangle2D newBounds = Rectangle2D.union(param.bounds, editedBounds);
                                param.bounds = newBounds;
                            }

                            // 重新进行设置，导致refresh一次
                            mapProvider.setDefaultMapParameter(param);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Decision order: both systems null returns the input; exactly one null returns null;
         * equal systems return the input; either planar returns null; otherwise the rectangle is
         * converted through the engine tool. The engine rectangle takes left, bottom, right, top
         * in that order.
         */
        Rectangle2D convertBounds(Rectangle2D bounds, com.torrerio.data.PrjCoordSys targetPrjCoordSys, com.torrerio.data.PrjCoordSys sourcePrjCoordSys) {
            if (targetPrjCoordSys == null && sourcePrjCoordSys == null) {
                return bounds;
            } else if (targetPrjCoordSys == null || sourcePrjCoordSys == null) {
                return null;
            } else if (sourcePrjCoordSys.equals(targetPrjCoordSys)) {
                return bounds;
            }

            // 对于投影坐标系和地理坐标系来说，支持的转换有限
            // 所以这里不对这种情况进行转换
            if (CoordinateConversionToolUseUGO.isPlaneCoordSys(targetPrjCoordSys) || CoordinateConversionToolUseUGO.isPlaneCoordSys(sourcePrjCoordSys)) {
                return null;
            }

            com.torrerio.data.Rectangle2D result = CoordinateConversionToolUseUGO.convert(new com.torrerio.data.Rectangle2D(bounds.getLeft(),
                    bounds.getBottom(), bounds.getRight(), bounds.getTop()), sourcePrjCoordSys, targetPrjCoordSys);
            return new Rectangle2D(result.getLeft(), result.getBottom(), result.getRight(), result.getTop());
        }

        private PrjCoordSys getPrjCoordSys(Workspace workspace, String datasourceName, String datasetName) {
            // Each level of the lookup may be absent, and each absent level yields null rather
            // than an exception.
            Datasources datassources = workspace.getDatasources();
            if (datassources == null) {
                return null;
            }

            Datasource datasource = datassources.get(datasourceName);
            if (datasource == null) {
                return null;
            }

            Datasets datasets = datasource.getDatasets();
            if (datasets == null) {
                return null;
            }

            Dataset dataset = datasets.get(datasetName);
            if (dataset == null) {
                return null;
            }

            return dataset.getPrjCoordSys();
        }

        /**
         * Not locked itself; callers hold the lock. Holders that are not MapProvider instances are
         * skipped, and an empty list is returned when the workspace has no pair or no holders.
         */
        List<MapProvider> getMapProviders(Workspace workspace) {
            List<MapProvider> mapProviders = new ArrayList<MapProvider>();

            ObjectReferencePair<Workspace, Object> wpPair = findPair(workspace);
            if (wpPair == null) {
                return mapProviders;
            }

            List<Object> referenceList = wpPair.referenceList;
            if (referenceList == null || referenceList.size() == 0) {
                return mapProviders;
            }
            for (Object refrence : referenceList) {
                if (refrence instanceof MapProvider) {
                    mapProviders.add((MapProvider) refrence);
                }
            }
            return mapProviders;
        }

        /**
         * Returns the pair's own holder list, so later additions and removals by the container
         * show through it; reads are not locked.
         */
        public List<Object> getProvidersFromWorkspace(Workspace iworkspace) {
            ArrayList<Object> mapProviders = new ArrayList<Object>();
            ObjectReferencePair<Workspace, Object> wpPair = findPair(iworkspace);
            if (wpPair == null) {
                return mapProviders;
            }
            return wpPair.referenceList;
        }

        /**
         * Examines only the direct sublayers of the first layer of the map's default parameter.
         * Each sublayer is cast to UGCLayer, the layer list must be non-empty, and datasourceName
         * must be non-null because equals is called on it.
         */
        private boolean hasLayerOfDataset(MapProvider mapProvider, String mapName, String datasourceName, String datasetName) {
            MapParameter param = mapProvider.getDefaultMapParameter(mapName);
            if (param == null) {
                return false;
            }

            Layer rootLayer = param.layers.get(0);
            LayerCollection layerCollection = rootLayer.subLayers;
            if (layerCollection == null || layerCollection.size() <= 0) {
                return false;
            }

            for (int i = 0; i < layerCollection.size(); ++i) {
                UGCLayer layer = (UGCLayer) layerCollection.get(i);

                if (layer == null) {
                    continue;
                }

                // Both the datasource name and the dataset name must match exactly and
                // case-sensitively.
                if (datasourceName.equals(layer.datasetInfo.dataSourceName) && datasetName.equals(layer.datasetInfo.name)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * The disconnect container (timers and external listeners) is disposed first; the finally
         * block still collects the workspaces if that throws, and they are disposed after the lock
         * is released.
         */
        public void dispose() {
            List<DisposeWorkspaceEntry> entries = new LinkedList<DisposeWorkspaceEntry>();
            lock.lock();
            try {
                try {
                    disconnectedListenerContainer.dispose();
                } finally {
                    collectDisposeEntries(entries);
                }
            } finally {
                lock.unlock();
                disposeEntries(entries);
            }

        }

        @Override
        public void notifyDatasetEdited(String workspaceKey, String datasourceName, String datasetName, Rectangle2D editedBounds) {
            Workspace workspace = getWorkspaceByKey(workspaceKey);
            if (workspace == null) {
                return;
            }
            clearCache(workspace, editedBounds, datasourceName, datasetName);
            updateMapBounds(workspace, editedBounds, datasourceName, datasetName);
        }

        /**
         * 数据源断开连接的监听器容器。内部包含定时任务执行器，在dispose方法中将会被释放。
         */
        protected class DatasourceDisconnectedListenerContainer extends AbstractWorkspaceUpdateListener {
            /**
             * Datasources with these engine types get a DefaultDatasourceListener that checks the
             * connection on a timer.
             */
            private final EngineType[] sqlEngineTypes = { EngineType.SQLPLUS, EngineType.ORACLEPLUS, EngineType.DB2, EngineType.MYSQL, EngineType.PGGIS,
                    EngineType.POSTGRESQL, EngineType.YUKON, EngineType.DMSPatial, EngineType.ARCSDE_ORACLE, EngineType.XUGU };

            /**
             * Both maps are identity-keyed by workspace, and their lists are copy-on-write so
             * iteration tolerates concurrent additions from timer threads and container calls.
             */
            private Map<Workspace, List<DefaultDatasourceListener>> disconnectedListeners = new IdentityHashMap<Workspace, List<DefaultDatasourceListener>>();
            private Map<Workspace, List<IdleDatasetReleaser>> idleDatasetReleasers = new IdentityHashMap<Workspace, List<IdleDatasetReleaser>>();

            // 定时器只在首次使用时初始化一次
            private volatile Timer checkTimer = null;
            private volatile Timer releaseTimer = null;
            private final Object checkLock = new Object();
            private final Object releaseLock = new Object();
            /**
             * Used by dispose when cancelling either timer; creation uses checkLock and
             * releaseLock instead.
             */
            private final Object timerLock = new Object();

            /** 用于外部设置数据库断开连接监听器 */
            private List<DatasourceDisConnectListener> disconnectListeners = new ArrayList<DatasourceDisConnectListener>();

            @Override
            public void beforeUpdateWorkspace(Workspace workspace) {
                removeDisconnectedListeners(workspace);
                clearReleasers(workspace);
            }

            /**
             * 添加数据库断开连接的监听器
             * 
             * @param listener
             */
            public void addDatasourceDisConnectListener(DatasourceDisConnectListener listener) {
                disconnectListeners.add(listener);
            }

            protected void setDisconnectedListeners(Map<Workspace, List<DefaultDatasourceListener>> disconnectedListeners) {
                this.disconnectedListeners = disconnectedListeners;
            }

            protected void setIdleDatasetReleasers(Map<Workspace, List<IdleDatasetReleaser>> idleDatasetReleasers) {
                this.idleDatasetReleasers = idleDatasetReleasers;
            }

            protected Map<Workspace, List<IdleDatasetReleaser>> getIdleDatasetReleasers() {
                return idleDatasetReleasers;
            }

            /**
             * Clears each releaser and then empties the list, keeping the list mapped; unknown
             * workspaces are ignored.
             */
            private void clearReleasers(Workspace workspace) {
                List<IdleDatasetReleaser> releasers = idleDatasetReleasers.get(workspace);
                if (releasers == null) {
                    return;
                }

                for (IdleDatasetReleaser releaser : releasers) {
                    releaser.clear();
                }

                releasers.clear();
            }

            /**
             * Calls remove on each listener and then empties the list, keeping the map entry.
             */
            private void removeDisconnectedListeners(Workspace workspace) {
                List<DefaultDatasourceListener> listeners = disconnectedListeners.get(workspace);
                if (listeners == null) {
                    return;
                }
                for (DefaultDatasourceListener listener : listeners) {
                    listener.remove();
                }
                listeners.clear();
            }

            /**
             * 移除工作空间所有数据源上的断开连接监听器
             * 
             * @param workspace
             */
            public void removeListenerFromAllDatasourceOfWorkspace(Workspace workspace) {
                // Unlike beforeUpdateWorkspace, this also drops the workspace's map entry, used
                // when the workspace leaves the container for good.
                removeDisconnectedListeners(workspace);
                disconnectedListeners.remove(workspace);
            }

            public void removeReleaserFromAllDatasourceOfWorkspace(Workspace workspace) {
                // 清除引用的数据集
                clearReleasers(workspace);

                idleDatasetReleasers.remove(workspace);
            }

            /**
             * The list is created lazily per workspace; the releaser is stored even when no timer
             * is scheduled for it.
             */
            public void add(Workspace workspace, IdleDatasetReleaser releaser) {
                List<IdleDatasetReleaser> releasers = idleDatasetReleasers.get(workspace);
                if (releasers == null) {
                    releasers = new CopyOnWriteArrayList<IdleDatasetReleaser>();
                    idleDatasetReleasers.put(workspace, releasers);
                }

                releasers.add(releaser);

                // 启动定时器
                int minutes = MasterInfoFetcherImpl.getInstance().getReleaseIdleDatasetIntervalMinutes();
                if (minutes <= 0) {
                    minutes = IdleDatasetReleaser.instanceCount;
                }
                if (minutes > 0) {
                    if (releaseTimer == null) {
                        synchronized (releaseLock) {
                            if (releaseTimer == null) {
                                releaseTimer = new Timer("releaseIdleDataset", true);
                            }
                        }
                    }
                    // Minutes become milliseconds used as both initial delay and period: 5 minutes
                    // gives 5 * 60 * 1000 = 300000 ms.
                    long interval = minutes * 60 * 1000L;
                    // 按间隔定时释放数据集
                    releaseTimer.schedule(releaser, interval, interval);
                }
            }

            /**
             * Stores the listener and, when the static check interval is positive, schedules it on
             * a shared daemon timer created on first use.
             */
            public void add(Workspace workspace, DefaultDatasourceListener listener) {

                List<DefaultDatasourceListener> listeners = disconnectedListeners.get(workspace);
                if (listeners == null) {
                    listeners = new CopyOnWriteArrayList<DefaultDatasourceListener>();
                    disconnectedListeners.put(workspace, listeners);
                }

                listeners.add(listener);

                // 创建检测的定时器
                if (DefaultDatasourceListener.checkDatasourceConnectionInterval > 0) {
                    if (checkTimer == null) {
                        synchronized (checkLock) {
                            if (checkTimer == null) {
                                checkTimer = new Timer("CheckDatasourceConnection", true);
                            }
                        }
                    }
                    // The static interval is in seconds: 30 gives a delay and period of 30000 ms.
                    // The value is read at scheduling time, so a later change applies only to
                    // listeners added afterwards.
                    long interval = DefaultDatasourceListener.checkDatasourceConnectionInterval * 1000L;
                    checkTimer.schedule(listener, interval, interval);
                }
            }

            /**
             * For each datasource: SQL engine types get a connection checker registered both with
             * the timer and with the datasource's disconnect events; every engine type except UDB,
             * UDBX and VECTORFILE gets an idle-dataset releaser. A null datasource collection is
             * skipped.
             */
            public void addListenerToAllDatasourceOfWorkspace(Workspace workspace) {
                com.torrerio.data.WorkspaceConnectionInfo connectionInfo = workspace.getConnectionInfo();
                Datasources datasources = workspace.getDatasources();
                if (datasources != null) {
                    Datasource datasource = null;
                    int count = datasources.getCount();
                    if (count == 0) {
                        logger.info(resourceManager.getMessage("WorkspaceContainer.getDatasourceCount.zero", workspace.getCaption()));
                    }

                    for (int i = 0; i < count; i++) {
                        datasource = datasources.get(i);
                        EngineType engineType = datasource.getEngineType();
                        if (ArrayUtils.contains(sqlEngineTypes, engineType)) {
                            // The checker receives the workspace server and the container lock,
                            // plus the shared list of external disconnect listeners.
                            DefaultDatasourceListener listener = new DefaultDatasourceListener(workspace, connectionInfo.getServer(), datasource, lock);
                            listener.setDatasourceDisConnectListeners(disconnectListeners);
                            add(workspace, listener);
                            datasource.addDisconnectedListener(listener);
                        }
                        if (engineType != EngineType.UDB && engineType != EngineType.UDBX && engineType != EngineType.VECTORFILE) {
                            add(workspace, new IdleDatasetReleaser(datasource, lock));
                        }
                    }
                }
            }

            /**
             * Runs every releaser of the workspace immediately on the calling thread instead of
             * waiting for the timer.
             */
            public void releaseIdleDataset(Workspace workspace) {
                List<IdleDatasetReleaser> releasers = idleDatasetReleasers.get(workspace);
                if (releasers == null || releasers.isEmpty()) {
                    return;
                }

                for (IdleDatasetReleaser releaser : releasers) {
                    releaser.doRelease();
                }
            }

            /**
             * A null or empty map means every checked datasource is refreshed; otherwise only
             * datasources whose alias is a key. With {"db1": ["roads"]} and checkers for db1 and
             * db2, only db1 is refreshed and then only "roads" has its bounds recomputed and is
             * refreshed.
             */
            public List<String> refreshDatasource(Workspace workspace, Map<String, List<String>> datasets, boolean needRefresh) {
                List<String> refreshedDatasources = Lists.newArrayList();
                List<DefaultDatasourceListener> listeners = disconnectedListeners.get(workspace);

                if (listeners == null || listeners.isEmpty()) {
                    logger.warn(resourceManager.getMessage("WorkspaceContainer.noListenersToRefresh"));
                    // No connection checkers means nothing can be refreshed, so an empty list is
                    // returned after the warning.
                    return new ArrayList<String>();
                }

                logger.debug("some datasources will be refresh, and some datasets will compute bounds, that is : "
                        + (datasets == null || datasets.isEmpty() ? "" : datasets.toString()));
                for (DefaultDatasourceListener listener : listeners) {
                    Datasource datasource = listener.getDatasource();
                    String alias = datasource.getAlias();
                    logger.debug("the current datasource is " + alias);
                    if (datasets == null || datasets.isEmpty() || datasets.containsKey(alias)) {
                        logger.info(resourceManager.getMessage("WorkspaceContainer.startToRefreshDatasource", alias));
                        if (listener.refreshDatasource(needRefresh)) {
                            refreshedDatasources.add(alias);
                            logger.info(resourceManager.getMessage("WorkspaceContainer.refreshDatasource.successfully", alias));
                            // For an empty but non-null map, get returns null here, and both
                            // helpers return at once on a null list.
                            if (datasets != null) {
                                computeBounds(datasource, datasets.get(alias));
                                refreshDataSet(datasource, datasets.get(alias));
                            }
                        } else {
                            logger.info(resourceManager.getMessage("WorkspaceContainer.refreshDatasource.failed", alias));
                        }
                    }
                }
                return refreshedDatasources;
            }

            /**
             * 根据用户给出的数据集合名称，更新数据集。
             * 
             * @param datasource
             * @param datasetNamesList
             */
            protected void refreshDataSet(Datasource datasource, List<String> datasetNamesList) {
                // Datasets are refreshed through reflection; any exception, including a missing
                // method or a failure inside refresh, is logged at debug level and the loop moves
                // on to the next name.
                if (datasource == null || datasetNamesList == null || datasetNamesList.isEmpty()) {
                    return;
                }
                Datasets datasets = datasource.getDatasets();
                for (String datasetName : datasetNamesList) {
                    Dataset dataset = datasets.get(datasetName);
                    if (dataset == null) {
                        logger.info(resourceManager.getMessage("WorkspaceContainer.noDataset", datasetName, datasource.getAlias()));
                    } else {
                        // 刷新Dataset
                        // 为了兼容旧版本的底层引擎，只能用反射的方式调用refresh方法,
                        try {
                            Method reFreshMethod = Dataset.class.getMethod("refresh");
                            if (reFreshMethod != null) {
                                reFreshMethod.invoke(dataset);// 不管刷新是否成功，继续下一个数据集的刷新
                            }
                        } catch (Exception e) {
                            logger.debug("no such method 'refresh'", e);
                        }
                    }
                }
            }

            /**
             * Only vector datasets support it: each named vector dataset is refreshed and then its
             * bounds recomputed, while missing or non-vector names are logged and skipped.
             */
            protected void computeBounds(Datasource datasource, List<String> datasetNames) {
                if (datasource == null || datasetNames == null || datasetNames.isEmpty()) {
                    return;
                }
                Datasets datasets = datasource.getDatasets();
                for (String datasetName : datasetNames) {
                    Dataset dataset = datasets.get(datasetName);
                    if (dataset == null) {
                        logger.info(resourceManager.getMessage("WorkspaceContainer.noDatasetToComputeBounds", datasetName, datasource.getAlias()));
                    } else if (!(dataset instanceof DatasetVector)) {
                        logger.info(resourceManager.getMessage("WorkspaceContainer.datasetNotSupportedToComputeBounds", datasetName));
                    } else {
                        DatasetVector datasetVector = (DatasetVector) dataset;
                        datasetVector.refresh();
                        datasetVector.computeBounds();
                    }
                }
            }

            @Override
            public void afterWorkspaceReOpened(Workspace workspace) {
                addListenerToAllDatasourceOfWorkspace(workspace);
            }

            @Override
            public void workspaceUpdated() {
            }

            /**
             * Cancels both timers and nulls them so a later add creates new ones, then clears the
             * external listener list; the per-workspace maps are left as they are.
             */
            public void dispose() {
                if (checkTimer != null) {
                    synchronized (timerLock) {
                        if (checkTimer != null) {
                            checkTimer.cancel();
                            checkTimer = null;
                        }
                    }
                }

                if (releaseTimer != null) {
                    synchronized (timerLock) {
                        if (releaseTimer != null) {
                            releaseTimer.cancel();
                            releaseTimer = null;
                        }
                    }
                }

                if (disconnectListeners != null) {
                    disconnectListeners.clear();
                }
            }
        }

        /**
         * Returns the live map after releasing the lock, so iteration by the caller is not
         * protected by it.
         */
        public Map<Object, Workspace> getOpenedWorkspaces() {
            lock.lock();
            try {
                return openedWorkspaces;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Get a Workspace from cache map directly and will open and add the
         * workspace to cache map if cache map not contains it.
         * 
         * @param connInfo
         * @return
         */
        protected Workspace get(WorkspaceConnectionInfo connInfo) {
            // Runs with the container lock held when called from the public get; it reads and
            // fills the cache but records no holder.
            if (connInfo == null) {
                throw new IllegalArgumentException("connInfo");
            }
            Workspace workspace = null;
            // The licence code is checked on every call; a non-zero code returns null before the
            // cache lookup, so even already-open workspaces are not returned.
            LicenseChecker.checkLicenseAndScheduleVerifyTask();
            WorkspaceConnectionInfo connectionInfoResult = null;
            // A local workspace given without a password is re-parsed from its server string, and
            // everything below, including the cache key, uses the parsed info.
            if (isLocalWorkspace(connInfo) && connInfo.password == null) {
                connectionInfoResult = WorkspaceConnectionInfo.parse(connInfo.server);
            } else {
                connectionInfoResult = connInfo;
            }
            if (LicenseChecker.getCode() != 0) {
                return workspace;
            }
            // A connection previously found to hold an SDBPLUS datasource is rejected without
            // opening it again.
            if (this.invalidConnectionInfos.contains(connectionInfoResult)) {
                throw new InvalidWorkspaceException(resourceManager.getMessage("WorkspaceContainer.datasource.notSupportSDB", connectionInfoResult.server));
            }

            // The cache key is the decimal string of the hash code, for example -17 becomes "-17".
            String key = String.valueOf(connectionInfoResult.hashCode());
            Map<Object, Workspace> myMap = openedWorkspaces;
            workspace = myMap.get(key);
            if (workspace != null) {
                return workspace;
            }

            // Only non-null fields are copied into the engine connection info, while the type is
            // always set by parsing the type string.
            com.torrerio.data.WorkspaceConnectionInfo ugoConnectionInfo = createUGOConnInfo();
            if (connectionInfoResult.database != null) {
                ugoConnectionInfo.setDatabase(connectionInfoResult.database);
            }
            if (connectionInfoResult.driver != null) {
                ugoConnectionInfo.setDriver(connectionInfoResult.driver);
            }
            if (connectionInfoResult.name != null) {
                ugoConnectionInfo.setName(connectionInfoResult.name);
            }
            if (connectionInfoResult.password != null) {
                ugoConnectionInfo.setPassword(connectionInfoResult.password);
            }
            ugoConnectionInfo.setType(parseWorkspaceType(connectionInfoResult.type));
            if (connectionInfoResult.username != null) {
                ugoConnectionInfo.setUser(connectionInfoResult.username);
            }
            // A server string containing ".s" in any letter case, such as "World.SMWU", is
            // resolved through Tool.getApplicationPath; other servers are passed through
            // unchanged.
            if (connectionInfoResult.server != null && connectionInfoResult.server.toLowerCase().contains(".s")) {
                ugoConnectionInfo.setServer(Tool.getApplicationPath(connectionInfoResult.server));
            } else {
                ugoConnectionInfo.setServer(connectionInfoResult.server);
            }
            // An empty server aborts before any Workspace object is created, and no open message
            // is recorded.
            if (StringUtils.isEmpty(ugoConnectionInfo.getServer())) {
                logger.error("open workspace( {} ) failed. details: {}", copyWithMaskedPassword(connectionInfoResult).toString(),
                        "connectionInfo.getServer() is empty.");
                return null;
            }

            // createWorkspace also registers a listener proxy for the new object.
            workspace = createWorkspace();
            StringBuilder openMessage = new StringBuilder();
            RuntimeException openException = null;
            boolean opened;
            try {
                // The caption only labels the start log: the connection name when present,
                // otherwise for SMWU/SXWU files the file name before its first dot, so
                // "/data/City.v2.smwu" gives "City", and otherwise the engine's own caption.
                String caption = workspace.getCaption();
                if (StringUtils.isNotBlank(ugoConnectionInfo.getName())) {
                    caption = ugoConnectionInfo.getName();
                } else if (ArrayUtils.contains(SUPPORTED_WORKSPACE_TYPES, ugoConnectionInfo.getType())
                        && StringUtils.isNotBlank(ugoConnectionInfo.getServer())) {
                    String fileName = new File(ugoConnectionInfo.getServer()).getName();
                    if (fileName.contains(".")) {
                        caption = fileName.split("\\.")[0];
                    } else {
                        caption = fileName;
                    }
                }
                logger.info(resourceManager.getMessage("WorkspaceContainer.open.starts", caption));
                // The licence check uses the caller's original connection info, not the parsed
                // one.
                checkWorkspaceLicense(connInfo);
                opened = workspace.open(ugoConnectionInfo);
            } catch (ObjectsRuntimeException e) {
                opened = false;
                openException = e;
            } catch (NullPointerException e) {
                opened = false;
                openException = e;
            }

            if (opened) {
                logger.info(resourceManager.getMessage("WorkspaceContainer.open.successfully", workspace.getCaption()));
                // Checkers and releasers are attached before the datasources are inspected, so the
                // SDBPLUS branch below has to detach them again.
                disconnectedListenerContainer.addListenerToAllDatasourceOfWorkspace(workspace);
                Datasources datasources = workspace.getDatasources();
                if (datasources != null) {
                    int count = datasources.getCount();
                    if (count == 0) {
                        logger.info(resourceManager.getMessage("WorkspaceContainer.getDatasourceCount.zero", workspace.getCaption()));
                    }
                    for (int i = 0; i < count; i++) {
                        Datasource datasource = datasources.get(i);
                        // A datasource without a usable licence throws here and the workspace is
                        // not cached.
                        checkDatasourceLicense(datasource);
                        String connectFailureMessage = resourceManager.getMessage("WorkspaceContainer.datasource.connectFailure");
                        // A disconnected datasource does not stop the workspace from being cached;
                        // its alias is recorded in the open message instead.
                        if (!datasource.isConnected()) {
                            openMessage.append(datasource.getAlias() + connectFailureMessage);
                        }
                        // The engine type is matched by name, ignoring case; such a workspace is
                        // blacklisted, detached, disposed and rejected with an exception.
                        if (datasource.getEngineType().name().equalsIgnoreCase("SDBPLUS")) {
                            invalidConnectionInfos.add(connectionInfoResult);
                            disconnectedListenerContainer.removeListenerFromAllDatasourceOfWorkspace(workspace);
                            disconnectedListenerContainer.removeReleaserFromAllDatasourceOfWorkspace(workspace);
                            workspace.dispose();
                            throw new InvalidWorkspaceException(resourceManager.getMessage("WorkspaceContainer.datasource.notSupportSDB",
                                    connectionInfoResult.server));
                        }
                    }
                }
                // The workspace is cached only after every datasource passed the checks above.
                openedWorkspaces.put(key, workspace);
            } else {
                // After a failed open the engine object is disposed, the failure is logged with
                // the password masked, and the method returns null.
                openMessage.append(resourceManager.getMessage("WorkspaceContainer.workspace.connectFailure"));
                try {
                    workspace.dispose();
                } finally {
                    logger.error("open workspace( {} ) failed. details: {}", copyWithMaskedPassword(connectionInfoResult).toString(), openException);
                    if (openException != null) {
                        logger.debug("open workspace exception.", openException);
                    }
                }
                workspace = null;
            }
            logger.debug("open workspace {} message:{}", copyWithMaskedPassword(connectionInfoResult).toString(), openMessage.toString());
            // Recorded for both success and failure under the engine server path, which
            // getWorkspaceStatus exposes.
            WorkspaceOpenInfo openInfo = new WorkspaceOpenInfo(openMessage.toString());
            workspaceOpenInfos.put(ugoConnectionInfo.getServer(), openInfo);
            return workspace;
        }

        /**
         * 检查打开非本地工作空间的许可，没有可用许可时抛出异常。
         */
        private void checkWorkspaceLicense(WorkspaceConnectionInfo connInfo) {
            // Local files need no licence; any other workspace needs at least one allowed type
            // from licenseTypes.
            if (connInfo == null) {
                return;
            }
            if (isLocalWorkspace(connInfo)) {
                return;
            }
            for (LicenseType licenseType : licenseTypes) {
                if (LicenseChecker.isAllowed(licenseType)) {
                    return;
                }
            }
            logger.warn(resourceManager.getMessage("WorkspaceContainer.workspace.invalidLicense", connInfo.name));
            throw new InvalidWorkspaceException(resourceManager.getMessage("WorkspaceContainer.workspace.invalidLicense", connInfo.name));
        }

        /**
         * 检查非UDB、UDBX数据源的许可，没有可用许可时抛出异常。
         */
        private void checkDatasourceLicense(Datasource datasource) {
            // UDB and UDBX datasources need no licence; every other engine type needs at least one
            // allowed type from licenseTypes.
            if (datasource == null) {
                return;
            }
            EngineType engineType = datasource.getEngineType();
            if (EngineType.UDB != engineType && EngineType.UDBX != engineType) {
                for (LicenseType licenseType : licenseTypes) {
                    if (LicenseChecker.isAllowed(licenseType)) {
                        return;
                    }
                }
                logger.warn(resourceManager.getMessage("WorkspaceContainer.datasource.invalidLicense", datasource.getAlias()));
                throw new InvalidWorkspaceException(resourceManager.getMessage("WorkspaceContainer.datasource.invalidLicense",
                        datasource.getAlias()));
            }
        }

        protected Map<String, WorkspaceOpenInfo> getWorkspaceStatus() {
            // Returns the live map, not a copy.
            return workspaceOpenInfos;
        }

        protected Workspace createWorkspace() {
            // One proxy listens to closed, closing and opened events and is stored by identity so
            // addClosingListener and removal can find it.
            Workspace workspace = workspaceFactory.create();
            WorkspaceListenerProxy listenerProxy = new DefaultWorkspaceListenerProxy();
            workspace.addClosedListener(listenerProxy);
            workspace.addClosingListener(listenerProxy);
            workspace.addOpenedListener(listenerProxy);
            listenerProxies.put(workspace, listenerProxy);
            return workspace;
        }

        protected com.torrerio.data.WorkspaceConnectionInfo createUGOConnInfo() {
            return connectionInfoFactory.create();
        }

        /**
         * Callers that change this list must hold the container lock.
         */
        protected List<ObjectReferencePair<Workspace, Object>> getWPPList() {
            return wppList;
        }

        void setWPPList(List<ObjectReferencePair<Workspace, Object>> iwppList) {
            this.wppList = iwppList;
        }

        /**
         * Each entry's dispose is wrapped in a Callable and the whole batch is handed to
         * FinallyCallUtil.call; an empty or null list does nothing.
         */
        private void disposeEntries(List<DisposeWorkspaceEntry> entries) {
            if (entries == null || entries.isEmpty()) {
                return;
            }
            @SuppressWarnings("unchecked")
            Callable<Void>[] callables = new Callable[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                final DisposeWorkspaceEntry entry = entries.get(i);
                callables[i] = new Callable<Void>() {
                    @Override
                    public Void call() {
                        entry.dispose();
                        return null;
                    }
                };
            }
            FinallyCallUtil.call(callables);
        }

        /**
         * Collects rather than disposes: it disposes the update control, removes proxies, checkers
         * and releasers of every mapped workspace, empties the map and marks the container
         * disposed. The caller must dispose the returned entries after releasing the lock.
         */
        private List<DisposeWorkspaceEntry> collectDisposeEntries(List<DisposeWorkspaceEntry> entries) {
            logger.debug("start disposing WorkspaceContainer (innerContainer)");
            final List<DisposeWorkspaceEntry> resultEntries = entries == null ? new LinkedList<DisposeWorkspaceEntry>() : entries;
            @SuppressWarnings("unchecked")
            Callable<Void>[] callables = new Callable[] {
                    new Callable<Void>() {
                        @Override
                        public Void call() {
                            updateControl.dispose();
                            return null;
                        }
                    },
                    new Callable<Void>() {
                        @Override
                        public Void call() {
                            // Every map entry yields a disposal entry, so a workspace stored under
                            // two keys is collected twice, the second time with the no-op proxy.
                            for (Iterator<Map.Entry<Object, Workspace>> iterator = openedWorkspaces.entrySet().iterator(); iterator.hasNext();) {
                                java.util.Map.Entry<Object, Workspace> entry = iterator.next();
                                Workspace workspace = entry.getValue();

                                WorkspaceListenerProxy listenerProxy = removeListenerProxy(workspace);

                                disconnectedListenerContainer.removeListenerFromAllDatasourceOfWorkspace(workspace);
                                disconnectedListenerContainer.removeReleaserFromAllDatasourceOfWorkspace(workspace);
                                resultEntries.add(new DisposeWorkspaceEntry(workspace, listenerProxy));
                            }
                            // The map is cleared only after the loop has collected every
                            // workspace.
                            openedWorkspaces.clear();
                            return null;
                        }
                    }, new Callable<Void>() {
                        @Override
                        public Void call() {
                            logger.debug("dispose WorkspaceContainer finished");
                            return null;
                        }

                    } };
            FinallyCallUtil.call(callables);
            // Set only once the steps above have returned.
            disposed = true;
            return resultEntries;
        }

        /**
         * 判断是不是本地工作空间
         * 
         * @param connInfo
         * @return
         */
        private boolean isLocalWorkspace(WorkspaceConnectionInfo connInfo) {
            // Only server strings containing a dot are considered; "localhost" is never local. A
            // dotted string is local if the resolved application path exists, or else if
            // Tool.getEncodedFile returns a file for it.
            boolean isLocal = false;
            if (connInfo.server != null && connInfo.server.indexOf('.') != -1) {
                String fileServer = Tool.getApplicationPath(connInfo.server);
                if (new File(fileServer).exists()) {
                    isLocal = true;
                } else {
                    // 文件路径或相对路径
                    File encodedFile = Tool.getEncodedFile(connInfo.server);
                    isLocal = encodedFile != null;
                }
            }
            return isLocal;
        }

        /**
         * Creates the workspace's pair on its first holder and then appends the reference.
         */
        private void addReference(Workspace workspace, Object reference) {
            ObjectReferencePair<Workspace, Object> wppair = findPair(workspace);
            if (wppair == null) {
                wppair = new ObjectReferencePair<Workspace, Object>(workspace);
                getWPPList().add(wppair);
            }
            wppair.add(reference);
        }

        private ObjectReferencePair<Workspace, Object> findPair(Workspace workspace) {
            List<ObjectReferencePair<Workspace, Object>> wppairs = getWPPList();
            ObjectReferencePair<Workspace, Object> wppair = null;
            // Same pre-increment loop as findConnectionInfo, stopping at the first pair whose
            // workspace is the same object.
            for (int i = -1; ++i < wppairs.size() && wppair == null;) {
                ObjectReferencePair<Workspace, Object> wPair = wppairs.get(i);
                if (wPair.obj == workspace) {
                    wppair = wPair;
                }
            }
            return wppair;
        }

        private WorkspaceType parseWorkspaceType(String workspaceType) {
            // The type string is turned into the engine WorkspaceType through the engine's parse
            // method.
            return (WorkspaceType) WorkspaceType.parse(WorkspaceType.class, workspaceType);
        }

        /**
         * Compares map values with equals, scanning every entry; remove uses this to ignore
         * workspaces the container does not hold.
         */
        private boolean containsWorkspace(Workspace workspace) {
            boolean contains = false;
            for (Iterator<Map.Entry<Object, Workspace>> iterator = openedWorkspaces.entrySet().iterator(); iterator.hasNext();) {
                java.util.Map.Entry<Object, Workspace> entry = iterator.next();
                Workspace workspaceT = entry.getValue();
                if (workspaceT.equals(workspace)) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

        /**
         * Every map entry holding this workspace is removed, along with its listener
         * proxy. Disposal is left to the returned entry.
         */
        private DisposeWorkspaceEntry removeWorkspaceEntry(Workspace workspace) {
            WorkspaceListenerProxy listenerProxy = removeListenerProxy(workspace);
            for (Iterator<Map.Entry<Object, Workspace>> iterator = openedWorkspaces.entrySet().iterator(); iterator.hasNext();) {
                java.util.Map.Entry<Object, Workspace> entry = iterator.next();
                Workspace workspaceT = entry.getValue();
                if (workspaceT.equals(workspace)) {
                    iterator.remove();
                }
            }
            return new DisposeWorkspaceEntry(workspace, listenerProxy);
        }

        /**
         * Returns the position of the pair holding this exact workspace object, or -1 when none
         * exists.
         */
        private int indexOfPair(Workspace workspace) {
            int result = -1;
            for (int i = -1; ++i < getWPPList().size() && result == -1;) {
                if (getWPPList().get(i).obj == workspace) {
                    result = i;
                }
            }
            return result;
        }

        void setUpdateControl(ProviderUpdateControl updateControl) {
            this.updateControl = updateControl;
        }

        /**
         * The three observer methods call the update control without taking the container lock.
         */
        public void resumeWorkspaceObserver(Workspace workspace) {
            updateControl.resume(workspace);
        }

        public void pauseWorkspaceObserver(Workspace workspace) {
            updateControl.pause(workspace);
        }

        public void notifyWorkspaceChanged(Workspace workspace) {
            updateControl.workspaceChanged(workspace);
        }

        /**
         * Separate from the container lock, so map saves are serialized only with each other.
         */
        private ReentrantLock saveLock = new ReentrantLock();

        /**
         * 保存输入的地图
         * 
         * @param ugoWorkspace
         * @param mapToSave
         * @return 保存是否成功
         */
        public boolean saveMap(Workspace ugoWorkspace, com.torrerio.mapping.Map mapToSave) {
            // The map's XML is written into the workspace's map collection under its own name; if
            // that write reports false, IllegalStateException is thrown and the workspace is not
            // saved. Otherwise the result of the workspace save is returned.
            try {
                saveLock.lock();
                if (!ugoWorkspace.getMaps().setMapXML(mapToSave.getName(), mapToSave.toXML())) {
                    throw new IllegalStateException("Update map failed.");
                }
                return ugoWorkspace.save();
            } finally {
                saveLock.unlock();
            }
        }

    }

    private static class NullWorkspaceListenerProxy implements WorkspaceListenerProxy {
        static final NullWorkspaceListenerProxy INSTANCE = new NullWorkspaceListenerProxy();

        @Override
        public void workspaceClosing(WorkspaceClosingEvent arg0) {

        }

        @Override
        public void workspaceClosed(WorkspaceClosedEvent arg0) {

        }

        @Override
        public void workspaceOpened(WorkspaceOpenedEvent arg0) {

        }

        @Override
        public boolean addListener(WorkspaceClosingListener listener) {
            return true;
        }

        @Override
        public void removeListener(WorkspaceClosingListener listener) {

        }

        @Override
        public void removeAllListener() {

        }
    }

    /**
     * Fans closing events out to the registered listeners and tracks whether the workspace is
     * closing, so a caller can tell when it registered too late.
     */
    private static class DefaultWorkspaceListenerProxy implements WorkspaceListenerProxy {
        private WorkspaceClosingListener closingDelegate = (WorkspaceClosingListener) SimpleEventHelper.createDelegate(WorkspaceClosingListener.class);
        private volatile boolean closing = false;
        private final Object closingLock = new Object();

        @Override
        public void workspaceClosing(WorkspaceClosingEvent event) {
            // The flag is set before forwarding, and under closingLock, so an addListener racing
            // with the event either sees closing as true or was registered before the flag was
            // set.
            synchronized (closingLock) {
                closing = true;
            }
            closingDelegate.workspaceClosing(event);
        }

        @Override
        public boolean addListener(WorkspaceClosingListener listener) {
            // The listener is added even during closing; the false result only tells the caller
            // that the workspace was already closing.
            synchronized (closingLock) {
                SimpleEventHelper.addListener(closingDelegate, listener);
                return !closing;
            }
        }

        @Override
        public void removeListener(WorkspaceClosingListener listener) {
            SimpleEventHelper.removeListener(closingDelegate, listener);
        }

        @Override
        public void removeAllListener() {
            SimpleEventHelper.removeAllListener(closingDelegate);
        }

        public void workspaceOpened(WorkspaceOpenedEvent event) {
            synchronized (closingLock) {
                closing = false;
            }
        }

        /**
         * Both opened and closed clear the flag, so a reopened workspace accepts listeners
         * normally again.
         */
        public void workspaceClosed(WorkspaceClosedEvent event) {
            synchronized (closingLock) {
                closing = false;
            }
        }
    }

    /**
     * Pairs a workspace with its proxy so both can be released together after the container lock
     * is released.
     */
    private static class DisposeWorkspaceEntry {
        private final Workspace workspace;
        private final WorkspaceListenerProxy proxy;

        public DisposeWorkspaceEntry(Workspace workspaceToDispose, WorkspaceListenerProxy relatedProxy) {
            workspace = workspaceToDispose;
            proxy = relatedProxy;
        }

        public void dispose() {
            // The workspace is disposed before the closing listeners are removed, so a closing
            // event raised during disposal still reaches them; both steps are handed to
            // FinallyCallUtil.call.
            @SuppressWarnings("unchecked")
            Callable<Void>[] callables = new Callable[] { new Callable<Void>() {
                public Void call() {
                    workspace.dispose();
                    return null;
                }
            }, new Callable<Void>() {
                public Void call() {
                    proxy.removeAllListener();
                    return null;
                }
            } };
            FinallyCallUtil.call(callables);
        }
    }

    /**
     * Combines the three workspace event interfaces with management of the forwarded closing
     * listeners.
     */
    private interface WorkspaceListenerProxy extends WorkspaceClosedListener, WorkspaceClosingListener, WorkspaceOpenedListener {
        boolean addListener(WorkspaceClosingListener listener);

        void removeListener(WorkspaceClosingListener listener);

        void removeAllListener();
    }

    /**
     * Overriding the factory changes how createWorkspace builds the engine object.
     */
    abstract static class WorkspaceFactory {

        abstract Workspace create();
    }

    private static class DefaultWorkspaceFactory extends WorkspaceFactory {

        @Override
        Workspace create() {
            return new Workspace();
        }

    }

    /**
     * Overriding the factory changes how get builds the engine connection info.
     */
    abstract static class WorkspaceConnectionInfoFactory {
        abstract com.torrerio.data.WorkspaceConnectionInfo create();
    }

    private static class DefaultWorkspaceConnectionInfoFactory extends WorkspaceConnectionInfoFactory {

        @Override
        com.torrerio.data.WorkspaceConnectionInfo create() {
            return new com.torrerio.data.WorkspaceConnectionInfo();
        }

    }

    /**
     * 设置检测数据库连接的间隔。 <br>
     * 若该值为0，表示不进行检测 <br>
     * 该间隔单位为秒。
     * 
     * @param interval
     *            检测数据库连接的间隔。单位为秒
     */
    public static void setCheckDatasourceConnectionInterval(int interval) {
        // The value is in seconds; the observer field stores milliseconds and the listener field
        // stores seconds, so 30 sets 30000 and 30. Only listeners scheduled afterwards use the new
        // interval.
        synchronized (InnerContainer.class) {
            if (container == null) {
                container = new InnerContainer();
            }
            DatabaseWorkspaceObserver.checkDatasourceConnectionInterval = interval * 1000;
            DefaultDatasourceListener.checkDatasourceConnectionInterval = interval;
        }
    }

    public static void addDatasourceDisConnectListener(DatasourceDisConnectListener listener) {
        // Forwards to the disconnect container, where the listener joins the list shared with the
        // connection checkers.
        container.addDatasourceDisConnectListener(listener);
    }

    /**
     * 设置释放数据集的间隔。 <br>
     * 若该值为0，表示不进行释放 <br>
     * 该间隔单位为分钟。
     * 
     * @param interval
     *            释放数据集的间隔。单位为分钟
     */
    public static void setReleaseIdleDatasetIntervalMinutes(int interval) {
        // Stored in IdleDatasetReleaser.instanceCount, which add uses only when the
        // master-supplied interval is zero or negative.
        synchronized (InnerContainer.class) {
            if (container == null) {
                container = new InnerContainer();
            }
            IdleDatasetReleaser.instanceCount = interval;
        }

    }

    /**
     * 是否再进行检测数据库连接的时候进行重新连接
     * 
     * @param enabledRefresh
     *            true : 再检测的时候，在数据库断开连接时重新连接数据库；false,表示只进行检测，不进行重连
     */
    public static void enabledRefreshDatasource(boolean enabledRefresh) {
        // Whether the checkers reconnect or only detect is a static flag, so it applies to every
        // container.
        synchronized (InnerContainer.class) {
            if (container == null) {
                container = new InnerContainer();
            }
            DefaultDatasourceListener.refreshDatasource = enabledRefresh;
        }
    }

    /**
     * 获取检测数据库连接的间隔。 如果为0，表示不进行检测数据库连接的间隔 <br/>
     * 注意：返回的单位是毫秒
     * 
     * @return 返回检测数据库连接的间隔。
     */
    public static long getCheckDatasourceConnectionInterval() {
        // Converts the stored seconds to milliseconds: 30 returns 30000.
        return DefaultDatasourceListener.checkDatasourceConnectionInterval * 1000L;
    }

    /**
     * 是否在断开时进行连接。<br/>
     * 当为true的时候，会在数据库的连接断开的情况下进行重新连接， 当为false的时候，不会进行重连。
     * 
     * @return
     */
    public static boolean isRefreshDatasource() {
        return DefaultDatasourceListener.refreshDatasource;
    }

    private static WorkspaceConnectionInfo copyWithMaskedPassword(WorkspaceConnectionInfo connectionInfo) {
        // The masked password is assigned to the new object's field, not to the argument's.
        WorkspaceConnectionInfo copy = new WorkspaceConnectionInfo(connectionInfo);
        copy.password = maskPassword(connectionInfo.password);
        return copy;
    }

    private static String maskPassword(String password) {
        // One asterisk per character, so "abc" becomes "***"; a null password stays null.
        if (password != null) {
            StringBuilder maskedBuilder = new StringBuilder();
            for (int i = 0; i < password.length(); i++) {
                maskedBuilder.append("*");
            }
            return maskedBuilder.toString();
        }
        return null;
    }

    public static void pauseWorkspaceObserver(Workspace workspace) {
        // The three observer methods forward to the current container's update control.
        container.pauseWorkspaceObserver(workspace);
    }

    public static void resumeWorkspaceObserver(Workspace workspace) {
        container.resumeWorkspaceObserver(workspace);
    }

    public static void notifyWorkspaceChanged(Workspace workspace) {
        container.notifyWorkspaceChanged(workspace);
    }

    /**
     * 保存输入的地图
     * 
     * @param ugoWorkspace
     * @param mapToSave
     * @return 保存是否成功
     */
    public static boolean saveMap(Workspace ugoWorkspace, com.torrerio.mapping.Map mapToSave) {
        // Saves are serialized by the container's save lock, not by its main lock.
        return container.saveMap(ugoWorkspace, mapToSave);
    }

}
