/*
 * Keeps a process-wide registry that maps tile-source names to their connection info, one
 * connected TileSource and the objects that currently reference it. Callers either register info
 * under a chosen name with put and fetch it later with get(name, reference), or call get(info,
 * reference), which reuses an entry with equal info or creates one under a generated untitled_
 * name. Each successful get is meant to be balanced by remove(tilesource, reference), which
 * disconnects the source and drops the entry once no references remain. Compound updates run under
 * one lock, while single reads go straight to the concurrent map.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class TileSourceContainer {

    private static final String UNTITLED_PREFIX = "untitled_";
    private static ResourceManager resourceManager = new ResourceManager("resource/TileSource");
    private static LocLogger logger = LogUtil.getLocLogger(TileSourceContainer.class,
            resourceManager);
    /**
     * Eager singleton; setInstance can replace it, for example with a subclass built through the
     * protected constructor.
     */
    private static TileSourceContainer instance = new TileSourceContainer();

    /**
     * Guards check-then-act sequences such as a containsKey followed by an insert; names,
     * getTileSourceInfo and refreshTilesetProvider read the concurrent map without it and may
     * observe a state mid-update.
     */
    private ReentrantLock lock = new ReentrantLock();
    private Map<String, TileSourceEntity> tilesources = new ConcurrentHashMap<String, TileSourceEntity>();

    protected TileSourceContainer() {
    }

    /**
     * Only reassigns the static field; entries held by the previous instance stay with it and are
     * neither moved nor disconnected.
     */
    public static void setInstance(TileSourceContainer newInstance) {
        instance = newInstance;
    }

    public static TileSourceContainer getInstance() {
        return instance;
    }

    /**
     * 返回容器内所有的切片数据源名称
     *
     * @return 所有切片数据源名称。
     */
    public String[] names() {
        // Takes the keys present at call time; names added or removed concurrently may or may not
        // appear.
        Set<String> keys = tilesources.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    /**
     * 获取某切片数据源的连接信息
     *
     * @param name 切片数据源名称<br>
     * @return 连接信息：如果存在则返回连接信息，否则返回null
     */
    public TileSourceInfo getTileSourceInfo(String name) {
        // A null name makes ConcurrentHashMap.get throw NullPointerException rather than return
        // null.
        TileSourceEntity tileSourceWrapper = tilesources.get(name);
        if (null == tileSourceWrapper) {
            return null;
        }
        return tileSourceWrapper.tileSourceInfo;
    }

    /**
     * 与指定切片数据源建立连接，如果已经有此切片数据源，则抛出异常<br>
     *
     * @param name           切片数据源名称
     * @param tileSourceInfo 切片数据源连接信息
     * @exception IllegalArgumentException 重复的切片数据源
     */
    public void put(String name, TileSourceInfo tileSourceInfo) {
        if (null == name) {
            throw new IllegalArgumentException("TileSourceContainer name null");
        }

        if (null == tileSourceInfo) {
            throw new IllegalArgumentException("TileSourceContainer tileSourceInfo null");
        }

        // Holding the lock across the duplicate check and the insert stops two concurrent puts of
        // one name from both succeeding.
        lock.lock();
        try {
            boolean hasContained = tilesources.containsKey(name);
            if (hasContained) {
                throw new IllegalArgumentException("tilesource named " + name
                        + " exists yet in TileSourceContainer");
            }

            // Connects at once; if connecting fails, the IllegalStateException propagates before
            // the map is written, so nothing is stored.
            TileSourceEntity tileSourceWrapper = addTileSourceEntity(name, tileSourceInfo);
            // The container itself is recorded as a reference holder next to any callers that
            // later fetch this source by name.
            tileSourceWrapper.tileSourceRefPair.add(this);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 将指定名称的切片数据源改为一个随机生成的未命名名称
     *
     * @param storageID 原名称
     * @return 新名称，原名称不存在时返回null
     */
    public String renameRandomly(String storageID) {
        // The name is generated before the lock is taken; if the old name is missing, null is
        // returned and the generated name is discarded.
        String newName = fetchUntitledTileSourceName();
        lock.lock();
        try {
            Map<String, TileSourceEntity> idMap = getTilesources();
            if (!idMap.containsKey(storageID)) {
                return null;
            }
            // The same entity, with its connection and reference holders, moves to the new key; it
            // is inserted before the old key is removed, so lock-free readers may briefly see it
            // under both names.
            idMap.put(newName, idMap.get(storageID));
            idMap.remove(storageID);
            return newName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 返回真正存放ID与TileSource对应关系的Map，便于实现类中对TilesourceContainer扩展
     */
    protected Map<String, TileSourceEntity> getTilesources() {
        return tilesources;
    }

    /**
     * 获取与指定名称的切片数据源<br>
     * 返回值有可能为null,请注意检查
     *
     * @param tilesourceName 切片数据源名称<br>
     * @param reference      对象的引用，用来管理对象的引用及其生命周期
     * @return 切片数据源，如果不存在与<code>name</code>对应的切片数据源，则返回null。
     */
    public TileSource<?> get(String tilesourceName, Object reference) {
        // Unlike get(info, reference), a null reference is not rejected here and is passed on to
        // the reference pair as given.
        if (null == tilesourceName) {
            throw new IllegalArgumentException("tilesource name null");
        }

        lock.lock();
        try {
            return acquireTileSource(tilesourceName, reference);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取切片数据源 <br>
     * 如果TilesourceContainer中不存在与tilesrouceInfo匹配的切片数据源
     * 则会依据tilesrouceInfo建立一个新的TileSource并放入TilesourceContainer中
     *
     * @param tilesrouceInfo 切片数据源连接信息
     * @param reference      对象的引用，用来管理对象的引用及其生命周期
     * @return 切片数据源，不能是null
     */
    public <T extends TileSourceInfo> TileSource<T> get(T tilesrouceInfo, Object reference) {
        if (tilesrouceInfo == null) {
            throw new IllegalArgumentException("tilesourceInfo  null");
        }

        if (tilesrouceInfo.getType() == null) {
            throw new IllegalArgumentException("tilesourceInfo type null");
        }

        if (reference == null) {
            throw new IllegalArgumentException("reference  null");
        }

        lock.lock();
        try {
            // 查找
            TileSourceEntity tilesourceEntity = findEntityByInfo(tilesrouceInfo);
            if (null == tilesourceEntity) {
                // 如果此对象没有存在过，自动生成一个名字，并是加到容器中
                String name = fetchUntitledTileSourceName();
                tilesourceEntity = addTileSourceEntity(name, tilesrouceInfo);
            }
            // Each call adds the reference again, so each successful get needs its own matching
            // remove.
            tilesourceEntity.tileSourceRefPair.add(reference);
            //noinspection unchecked
            return (TileSource<T>) tilesourceEntity.tileSourceRefPair.obj;
        } finally {
            lock.unlock();
        }
    }

    /**
     * True only for a non-empty name that starts with the prefix: untitled_x gives true, while
     * null, the empty string and untitled give false.
     */
    public static boolean isUntitledName(String tilesourceName) {
        return !StringUtils.isEmpty(tilesourceName) && tilesourceName.startsWith(UNTITLED_PREFIX);
    }

    /**
     * 删除指定引用
     *
     * @param tilesource 切片数据源
     * @param reference  切片数据源引用
     */
    public void remove(TileSource<?> tilesource, Object reference) {
        lock.lock();
        try {
            // The entry is found by a linear scan comparing the TileSource object by identity; a
            // source this container does not hold is only logged.
            String name = findNameByTileSource(tilesource);
            if (null == name) {
                logger.debug(resourceManager.getMessage("TileSourceContainer.remove.name.null"));
                return;
            }

            TileSourceEntity tilesourceEntity = tilesources.get(name);
            if (tilesourceEntity == null) {
                return;
            }

            @SuppressWarnings("rawtypes")
            ObjectReferencePair<TileSource<?>, Object> tilesourceRef = tilesourceEntity.tileSourceRefPair;
            tilesourceRef.remove(reference);
            // When the last holder is gone the source is disconnected; the finally block clears
            // the pair and removes the entry even if disconnecting throws, so a failed disconnect
            // does not leave the entry behind.
            if (tilesourceRef.getReferenceSize() == 0) {
                try {
                    tilesourceRef.obj.disConnect();
                } finally {
                    tilesourceEntity.tileSourceRefPair = null;
                    tilesources.remove(name);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Disconnects each connected source, skipping entries with a null pair or object, then empties
     * the map however many references are still held.
     */
    public void destroy() {
        lock.lock();
        try {
            for (Map.Entry<String, TileSourceEntity> entry : tilesources.entrySet()) {
                TileSourceEntity tilesourceWrapper = entry.getValue();
                if (tilesourceWrapper != null && tilesourceWrapper.tileSourceRefPair != null
                        && tilesourceWrapper.tileSourceRefPair.obj != null) {
                    tilesourceWrapper.tileSourceRefPair.obj.disConnect();
                }
            }
            tilesources.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates and connects a new TileSource for the info; any exception is logged at warn level
     * and rethrown as IllegalStateException with a localized message built from its text. Being
     * protected, it can be overridden to change how connections are made.
     */
    protected <T extends TileSourceInfo> TileSource<T> connectTileSource(T info) {
        try {
            // 建立连接
            TileSource<T> tilesource = new TileSource<T>();
            tilesource.connect(info);
            return tilesource;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new IllegalStateException(
                    resourceManager.getMessage("TileSourceContainer.openTileSource.exception",
                            e.getMessage()), e.getCause());
        }
    }

    /**
     * Compares with ==, so a different TileSource that is only equal by equals is not matched;
     * returns the first name found, or null.
     */
    private String findNameByTileSource(TileSource<?> tilesource) {
        for (Map.Entry<String, TileSourceEntity> entry : tilesources.entrySet()) {
            if (entry != null && entry.getValue() != null
                    && entry.getValue().tileSourceRefPair != null
                    && entry.getValue().tileSourceRefPair.obj == tilesource) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the first entity, in map iteration order, whose info equals the argument, or null;
     * entries with null info are skipped.
     */
    private TileSourceEntity findEntityByInfo(TileSourceInfo tilesourceInfo) {
        for (TileSourceEntity entity : tilesources.values()) {
            if (entity != null && entity.tileSourceInfo != null
                    && tilesourceInfo.equals(entity.tileSourceInfo)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown name or an entry without info; an entry whose pair is null is
     * connected on this request, and in every other case the reference is added to the existing
     * pair.
     */
    private TileSource<?> acquireTileSource(String tileSourceName, Object reference) {
        TileSourceEntity tilesourceEntity = tilesources.get(tileSourceName);
        if (tilesourceEntity == null || tilesourceEntity.tileSourceInfo == null) {
            return null;
        }

        // 第一次连接
        if (tilesourceEntity.tileSourceRefPair == null) {
            @SuppressWarnings("rawtypes")
            TileSource tilesource = connectTileSource(tilesourceEntity.tileSourceInfo);
            tilesourceEntity.tileSourceRefPair = new ObjectReferencePair<TileSource<?>, Object>(tilesource);
        }
        tilesourceEntity.tileSourceRefPair.add(reference);
        return tilesourceEntity.tileSourceRefPair.obj;
    }

    /**
     * Connects before inserting, so a connection failure leaves the map unchanged; an entry
     * already under the same name would be overwritten, which is why put checks for duplicates
     * first.
     */
    private TileSourceEntity addTileSourceEntity(String name, TileSourceInfo tileSourceInfo) {

        TileSourceEntity tileSourceWrapper = new TileSourceEntity();
        tileSourceWrapper.tileSourceInfo = tileSourceInfo;
        @SuppressWarnings("rawtypes")
        TileSource tilesource = connectTileSource(tileSourceInfo);
        tileSourceWrapper.tileSourceRefPair = new ObjectReferencePair<TileSource<?>, Object>(tilesource);
        tilesources.put(name, tileSourceWrapper);
        return tileSourceWrapper;
    }

    /**
     * 为未命名的切片数据源生成一个随机名称
     */
    public static String fetchUntitledTileSourceName() {
        String newTilesourceName;
        // The result is untitled_ followed by a 36-character random UUID string, so isUntitledName
        // accepts it.
        String uuid = UUID.randomUUID().toString();
        newTilesourceName = UNTITLED_PREFIX + uuid;
        return newTilesourceName;
    }

    /**
     * Pairs registered info with its connected TileSource and reference holders; remove sets the
     * pair to null just before dropping the entry.
     */
    static class TileSourceEntity {
        public TileSourceInfo tileSourceInfo;
        public ObjectReferencePair<TileSource<?>, Object> tileSourceRefPair;
    }

    /**
     * Finds entries whose source is this exact object and calls refresh on each reference that
     * implements RefreshableTilesetProvider, ignoring other references; the map is read without
     * taking the lock.
     */
    public void refreshTilesetProvider(TileSource<?> tileSource) {
        for (Map.Entry<String, TileSourceEntity> entry : tilesources.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().tileSourceRefPair == null) {
                continue;
            }

            // 查找有引用切片资源的RefreshableTilesetProvider
            TileSource<?> tileSourceObj = entry.getValue().tileSourceRefPair.obj;
            if (tileSourceObj != tileSource) {
                continue;
            }

            List<?> refs = entry.getValue().tileSourceRefPair.referenceList;
            if (refs == null) {
                continue;
            }

            // 刷新此RefreshableTilesetProvider
            for (Object ref : refs) {
                if (ref != null && ref instanceof RefreshableTilesetProvider) {
                    ((RefreshableTilesetProvider) ref).refresh();
                }
            }
        }
    }
}
