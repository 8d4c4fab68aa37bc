/*
 * Watches map cache configuration files and reopens their MapCacheFile objects when a file's
 * modification time changes, through one process-wide instance. Callers register a file with
 * addMapCacheFile, which starts a 500 ms polling Timer on first use and records the absolute path,
 * its last-modified time, the MapCacheFile and the provider that references it. MonitorTask
 * compares the stored times on each tick, reopens changed files and regenerates a matching .sci3d
 * file when one exists. remove drops one provider reference and disposes a MapCacheFile once no
 * provider refers to it; when no references remain, stop cancels the timer and clears all state.
 * Mutations go through one ReentrantLock, while the timer thread and getMapCacheFile read the
 * concurrent maps without it.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.services.providers.ObjectReferencePair;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

public final class MapCacheFileMonitor {
    /**
     * volatile so the unsynchronized read in getInstance sees a fully constructed instance
     * published by createInstance.
     */
    private volatile static MapCacheFileMonitor instance;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.MapCacheFileMonitor");
    private static LocLogger logger = LogUtil.getLocLogger(MapCacheFileMonitor.class, resourceManager);
    /**
     * True from the first successful start of the timer until stop; getMapCacheFile returns null
     * while it is false.
     */
    private AtomicBoolean listening = new AtomicBoolean();
    /**
     * Both maps are keyed by absolute path and written together, so a key present in one is
     * expected in the other.
     */
    private Map<String, MapCacheFile> cacheFiles = new ConcurrentHashMap<>();
    private Map<String, Long> lastModifiedTimes = new ConcurrentHashMap<>();
    /**
     * A plain ArrayList, so it is read and changed only while lock is held (findRefPair and
     * addReference run inside addMapCacheFile and remove).
     */
    private List<ObjectReferencePair<MapCacheFile, Object>> refPairList = new ArrayList<>();
    private ReentrantLock lock = new ReentrantLock();
    private volatile Timer timer;

    private MapCacheFileMonitor() {
    }

    public static MapCacheFileMonitor getInstance() {
        if (null != instance) {
            return instance;
        }

        return createInstance();
    }

    /**
     * The second null check under synchronization stops two threads that both saw null in
     * getInstance from creating two instances.
     */
    private static synchronized MapCacheFileMonitor createInstance() {
        if (null != instance) {
            return instance;
        }

        instance = new MapCacheFileMonitor();
        return instance;
    }

    /**
     * 增加一个 cache 文件到监听中
     *
     * @param fileConfigPath 地图服务配置文件
     * @param mapCacheFile   MapCacheFile 对象
     * @param mapProvider    引用该 MapCacheFile 的对象
     */
    public void addMapCacheFile(String fileConfigPath, MapCacheFile mapCacheFile, Object mapProvider) {
        this.lock.lock();
        try {
            // The timer starts on the first add after construction or after stop, even if the path
            // below turns out to be invalid.
            if (!listening.get()) {
                startTimer();
                listening.set(true);
            }

            String absolutePath = getAbsoluteConfigPath(fileConfigPath);
            // A null, empty or missing config path is ignored: nothing is recorded and no
            // reference is added.
            if (null != absolutePath) {
                //记录配置文件的修改时间及对应的 MapCacheFile，并登记引用
                logger.debug("configPath:" + fileConfigPath + " is listened.");
                // The time is taken from the path as given, which names the same file as
                // absolutePath, so the first timer tick sees no change.
                final File file = new File(fileConfigPath);
                this.lastModifiedTimes.put(absolutePath, file.lastModified());
                this.cacheFiles.put(absolutePath, mapCacheFile);
                addReference(mapCacheFile, mapProvider);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Lock-free lookup; returns null when monitoring is off, the path is invalid or the file was
     * never registered.
     */
    public MapCacheFile getMapCacheFile(String fileConfigPath) {
        if (!listening.get()) {
            return null;
        }

        String absolutePath = getAbsoluteConfigPath(fileConfigPath);
        if (null != absolutePath) {
            return this.cacheFiles.get(absolutePath);
        }
        return null;
    }

    /**
     * Resolving to an absolute path lets different relative spellings of one file share a single
     * entry; only an existing file yields a path.
     */
    private String getAbsoluteConfigPath(String fileConfigPath) {
        if (null == fileConfigPath || fileConfigPath.length() < 1) {
            logger.debug(resourceManager.getMessage("MapCacheFileMonitor.configFilePath.null"));
            return null;
        } else {
            final File file = new File(fileConfigPath);
            if (!file.exists()) {
                logger.debug(resourceManager.getMessage("MapCacheFileMonitor.configFile.notExist", fileConfigPath));
                return null;
            }

            return file.getAbsolutePath();
        }
    }

    /**
     * Matches by reference identity, not equals, and stops at the first match; returns null when
     * the MapCacheFile is not tracked.
     */
    private ObjectReferencePair<MapCacheFile, Object> findRefPair(MapCacheFile mapCacheFile) {
        final List<ObjectReferencePair<MapCacheFile, Object>> refPairs = getMapCacheFileRefPairList();
        ObjectReferencePair<MapCacheFile, Object> pair = null;
        int index = -1;
        while (++index < refPairs.size() && pair == null) {
            final ObjectReferencePair<MapCacheFile, Object> tempPair = refPairs.get(index);
            if (tempPair.obj == mapCacheFile) {
                pair = tempPair;
            }
        }
        return pair;
    }

    /**
     * Keeps one pair per MapCacheFile and adds the provider to it, so several providers can share
     * one cache file.
     */
    private void addReference(MapCacheFile mapCacheFile, Object mapProvider) {
        ObjectReferencePair<MapCacheFile, Object> pair = findRefPair(mapCacheFile);
        if (pair == null) {
            pair = new ObjectReferencePair<>(mapCacheFile);
            final List<ObjectReferencePair<MapCacheFile, Object>> refPairs = getMapCacheFileRefPairList();
            refPairs.add(pair);
        }
        pair.add(mapProvider);
    }

    /**
     * Every access to the reference list goes through this method, so a subclass can supply a
     * different list.
     */
    protected List<ObjectReferencePair<MapCacheFile, Object>> getMapCacheFileRefPairList() {
        return refPairList;
    }

    /**
     * Runs on the Timer thread without taking lock, relying on the concurrent maps for safe
     * iteration during adds and removes.
     */
    class MonitorTask extends TimerTask {
        @Override
        public void run() {
            try {
                Set<Map.Entry<String, Long>> entrys = lastModifiedTimes.entrySet();

                for (Map.Entry<String, Long> entry : entrys) {
                    String fileName = entry.getKey();
                    final File file = new File(fileName);
                    if (!file.exists()) {
                        logger.debug("File:" + fileName + "is not exist.");
                        // A missing file is skipped, and the entries after it are still checked.
                        continue;
                    }

                    long modifiedDate = file.lastModified();
                    long thisTime = lastModifiedTimes.get(fileName);
                    // Any difference counts, not only a newer time, so a file restored to an older
                    // copy is also reloaded.
                    if (modifiedDate != thisTime) { //当文件最后的修改时间与上次保存时的时间不一致的时候则重新打开数据
                        logger.debug("start reflush mapCacheFile object.");
                        MapCacheFile mapCacheFile = cacheFiles.get(fileName);
                        if (null == mapCacheFile) {
                            logger.info(resourceManager.getMessage("MapCacheFileMonitor.MapCacheFile.null", fileName));
                            // This return ends the whole pass, so entries after this one are not
                            // checked until the next tick.
                            return;
                        }
                        // The stored time is updated only after a successful open, so a file that
                        // fails to open is retried on every tick.
                        if (mapCacheFile.open(fileName)) {//重新打开修改了的文件
                            lastModifiedTimes.put(fileName, modifiedDate);
                            // Drops the last four characters of the path; for example,
                            // "/maps/world.sci" becomes "/maps/world" and then
                            // "/maps/world.sci3d".
                            String rootPath = fileName.substring(0, fileName.length() - 4);//去掉4个字符的后缀后的路径

                            //配置文件有变化时，若存在对应的 sci3d 文件则重新生成
                            final String sci3dFileName = rootPath + ".sci3d";
                            File sci3dFile = new File(sci3dFileName);
                            if (sci3dFile.exists()) { //sci3d 文件存在
                                if (!mapCacheFile.saveAsSCI3D()) {
                                    logger.debug("cache config file " + fileName + " saveAsSCI3D fail");
                                    // The unusable .sci3d file is only marked for deletion when
                                    // the JVM exits, not removed now.
                                    sci3dFile.deleteOnExit(); //退出时删除不能使用的sci3d文件
                                }
                            } else {
                                logger.debug("cache config file " + fileName + " has no adapted sci3d file.");
                            }
                        } else {
                            logger.info(resourceManager.getMessage("MapCacheFileMonitor.MapCacheFile.open.faild", fileName));
                            continue;
                        }
                    }
                }
            } catch (RuntimeException ex) {
                logger.debug(ex.getMessage(), ex.getCause());
            }
        }
    }

    /**
     * Disposes every tracked MapCacheFile and clears both maps; the provider reference list is not
     * cleared here, and listening=false makes the next add start a new timer.
     */
    public void stop() {
        try {
            this.lock.lock();
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            Collection<MapCacheFile> values = cacheFiles.values();
            for (MapCacheFile mapCacheFile : values) {
                if (null == mapCacheFile) {
                    continue;
                }
                mapCacheFile.dispose();
            }
            this.cacheFiles.clear();
            this.lastModifiedTimes.clear();
            listening.set(false);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * First check after 500 ms, then every 500 ms; new Timer() uses a non-daemon thread, which
     * keeps running until cancel is called.
     */
    private void startTimer() {
        MonitorTask task = new MonitorTask();
        timer = new Timer();
        timer.schedule(task, 500, 500);
    }


    /**
     * 移除MapCacheFile对象及其关联的地图Provider对象，并非直接释放掉所有监听的对象
     *
     * @param mapCacheFile 要移除引用的 MapCacheFile 对象
     * @param mapProvider  引用该 MapCacheFile 的对象
     */
    public void remove(MapCacheFile mapCacheFile, Object mapProvider) {
        // remove may call stop while already holding lock; this works because ReentrantLock lets
        // the same thread lock again.
        try {
            this.lock.lock();
            ObjectReferencePair<MapCacheFile, Object> pair = findRefPair(mapCacheFile);
            final List<ObjectReferencePair<MapCacheFile, Object>> refPairs = getMapCacheFileRefPairList();
            // An unknown MapCacheFile or provider leaves the references unchanged, but the
            // empty-list check below still runs.
            if (pair != null) {
                pair.referenceList.remove(mapProvider);
                if (pair.referenceList.size() == 0) {
                    refPairs.remove(pair);
                    // Removing entries during iteration is allowed here because ConcurrentHashMap
                    // iterators are weakly consistent; every path that maps to this MapCacheFile
                    // is dropped.
                    for (Map.Entry<String, MapCacheFile> entry : cacheFiles.entrySet()) {
                        if (entry.getValue() == pair.obj) {
                            lastModifiedTimes.remove(entry.getKey());
                            cacheFiles.remove(entry.getKey());
                        }
                    }
                    // Disposed only after the last provider reference is gone.
                    pair.obj.dispose();
                }
            }
            // With no references left, monitoring stops entirely and the timer thread is
            // cancelled.
            if (refPairs.size() == 0) {
                stop();
            }
        } finally {
            this.lock.unlock();
        }
    }
}
