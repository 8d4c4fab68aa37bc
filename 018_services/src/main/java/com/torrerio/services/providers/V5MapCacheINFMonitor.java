package com.torrerio.services.providers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 监听可变更的 INF 文件变化，并通知相关监听器
 * 扫描周期为一秒，INF 文件的变更检测在扫描线程中进行，扫描线程在获取实例时启动，并在引用全部移除时关闭
 *
 */
public class V5MapCacheINFMonitor {
    /**
     * 实例对象的注册表，按 cache 路径进行注册
     */
    private static volatile ConcurrentHashMap<String, ObjectReferencePair<V5MapCacheINFMonitor, Object>> monitorRegistry = new ConcurrentHashMap<String, ObjectReferencePair<V5MapCacheINFMonitor, Object>>();
    /**
     * 当前已扫描到的 INF 参数
     */
    private volatile Map<String, V5MapCacheINFScanner.INFParameter> infParams = new ConcurrentHashMap<String, V5MapCacheINFScanner.INFParameter>();
    /**
     * INF 更新监听器
     */
    private volatile List<V5CacheINFListener> listeners = new CopyOnWriteArrayList<V5CacheINFListener>();
    /**
     * 当前的 INF 监控扫描线程是否已经启动完成
     */
    private volatile AtomicBoolean started = new AtomicBoolean(false);
    private ReentrantLock lock = new ReentrantLock();
    /**
     * INF 监控扫描线程
     */
    private Timer scanTimer;
    /**
     * 待监控扫描的 cache 文件夹
     */
    private String outputPath;

    /**
     * 获取实例对象
     * @param cachePath 监控的 cache 路径
     * @param reference 实例注册者
     * @return 获取到的实例
     */
    public static V5MapCacheINFMonitor getInstance(String cachePath, Object reference) {
        // Fast path without locking. The registry only ever holds fully started monitors, because
        // entries are put after startScanning.
        ObjectReferencePair<V5MapCacheINFMonitor, Object> ref = monitorRegistry.get(cachePath);
        if (ref != null) {
            ref.add(reference);
            return ref.obj;
        }

        ObjectReferencePair<V5MapCacheINFMonitor, Object> createdRef = null;

        // Locks on the scanner class, so monitor creation and V5MapCacheINFScanner.getInstance
        // share one lock. The re-check below keeps a single monitor per cachePath.
        synchronized (V5MapCacheINFScanner.class) {
            ref = monitorRegistry.get(cachePath);
            if (ref != null) {
                ref.add(reference);
                return ref.obj;
            }

            V5MapCacheINFMonitor createdObj = new V5MapCacheINFMonitor(cachePath);
            createdObj.startScanning();

            createdRef = new ObjectReferencePair<V5MapCacheINFMonitor, Object>(createdObj,
                                                                               reference);
            monitorRegistry.put(cachePath, createdRef);

            return createdObj;
        }
    }

    /**
     * 将监控的引用注册从注册表中移除，如果引用已经全部移除，则停止实例的扫描线程
     * @param cachePath 监控的 cache 路径
     * @param reference 实例注册者
     */
    public static void remove(String cachePath, Object reference) {
        ObjectReferencePair<V5MapCacheINFMonitor, Object> ref = monitorRegistry.get(cachePath);
        if (ref == null) {
            return;
        }

        ref.remove(reference);
        if (ref.refSize() == 0) {
            monitorRegistry.remove(cachePath, ref);
            ref.obj.stopScanning();
        }
    }

    /**
     * Creates the folder so the scanner has a directory to list. If mkdirs fails, listFiles
     * returns null and every scan comes back empty.
     */
    private V5MapCacheINFMonitor(String output) {
        outputPath = output;

        File file = new File(output);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 基于给定的 INF 构建参数查找 INF 文件，当前始终返回 null
     * @param param INF 构建参数
     * @return 找到的 INF 文件
     */
    public File findINFFile(V5MapCacheINFScanner.INFParameter param) {
        return null;
    }

    /**
     * 添加 INF 变化监听
     * @param listener INF 文件有增删改时的回调监听器
     */
    public void addListener(V5CacheINFListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除 INF 变化监听
     * @param listener 要移除的 INF 监听
     */
    public void removeListener(V5CacheINFListener listener) {
        listeners.remove(listener);
    }

    /**
     * 启动扫描线程，开始执行缓存 INF 变化监控
     */
    void startScanning() {
        // Double-checked start: the unlocked read skips the lock once running, and the re-check
        // under the lock keeps two callers from creating two timers.
        if (started.get()) {
            return;
        }
        lock.lock();
        try {
            if (started.get()) {
                return;
            }
            startTimer();
        } finally {
            lock.unlock();
        }

    }

    /**
     * 开启扫描线程，首次延迟 100 毫秒，之后每秒扫描一次
     */
    private void startTimer() {
        // A daemon timer does not keep the JVM alive. A cancelled Timer cannot be rescheduled, so
        // each start builds a new one.
        scanTimer = new Timer("V5MapCacheINFMonitor", true);
        scanTimer.schedule(new ScanningSCITask(new File(outputPath)), 100, 1000);
        started.set(true);
    }

    /**
     * 停止扫描线程
     */
    void stopScanning() {
        if(!started.get()) {
            return;
        }
        try{
            lock.lock();
            cancelTimer();
        }finally {
            lock.unlock();
        }
    }

    /**
     * 停止并释放扫描线程的资源
     */
    private void cancelTimer() {
        // Cancelling ends the timer thread after any run in progress. A later startScanning
        // creates a fresh timer.
        scanTimer.cancel();
        started.set(false);
    }

    /**
     * 当产生 INF 变化时，通知已注册的 INF 变化监听器
     * @param addedSCIs 新增加的 INF 文件列表
     * @param removedSCIs 已经被移除的 INF 文件列表
     * @param remainSCIs 已经被修改的 INF 文件列表
     * @param listeners 注册的 INF 监听
     */
    protected void notifyListeners(List<String> addedSCIs, List<String> removedSCIs, List<String> remainSCIs,
                                   List<V5CacheINFListener> listeners) {
        if (listeners.size() == 0) {
            return;
        }

        // Every listener receives the same list instances. Each callback's exception is swallowed,
        // so one failing listener neither skips the other callbacks nor escapes the timer thread,
        // where an uncaught exception would end the Timer.
        for (V5CacheINFListener listener : listeners) {
            // INF 添加
            if (addedSCIs.size() > 0) {
                try {
                    listener.onINFAdded(addedSCIs);
                } catch (Exception e) {
                    // do nothing
                }
            }

            // INF 删除
            if (removedSCIs.size() > 0) {
                try {
                    listener.onINFRemoved(removedSCIs);
                } catch (Exception e) {
                    // do nothing
                }
            }

            // INF 修改
            if (remainSCIs.size() > 0) {
                try {
                    listener.onINFUpdated(remainSCIs);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * 通过前后两个 INF 列表，找出新增、删除、保留这三类 INF 文件列表，分别存储到参数传递过来的列表中
     * @param lastSciNames 上次扫描到的 INF 列表
     * @param nowSciNames 本次扫描到的 INF 列表
     * @param addedSCIs 新增 INF 文件列表，用以接收新增 INF 文件列表
     * @param removedSCIs 删除 INF 文件列表，用以接收删除 INF 文件列表
     * @param remainSCIs 保留 INF 文件列表，用以接收两次扫描中都存在的 INF 文件列表
     */
    protected void walk(String[] lastSciNames, String[] nowSciNames, List<String> addedSCIs, List<String> removedSCIs,
                                   List<String> remainSCIs) {
        // Names are map keys, so they are unique and removeElements works as a set difference.
        // Example: last {a,b}, now {b,c} gives added {c}, removed {a}, remain {b}.
        String[] added = ArrayUtils.removeElements(nowSciNames, lastSciNames);
        String[] removed = ArrayUtils.removeElements(lastSciNames, nowSciNames);
        String[] remain = ArrayUtils.removeElements(nowSciNames, added);
        addedSCIs.addAll(Arrays.asList(added));
        removedSCIs.addAll(Arrays.asList(removed));
        remainSCIs.addAll(Arrays.asList(remain));
    }

    /**
     * 从本次扫描到的 INF 参数列表中，找到修改过的 INF 文件列表
     * @param remainINFs 扫描到的可能已经更新的 INF 文件列表
     * @param nowInfParams 现在扫描到的 INF 参数
     * @return 被修改的 INF 文件列表
     */
    protected List<String> findUpdatedInfs(List<String> remainINFs,
                                           Map<String, V5MapCacheINFScanner.INFParameter> nowInfParams) {
        List<String> updated = new ArrayList<String>();
        for (String sciName : remainINFs) {
            V5MapCacheINFScanner.INFParameter param = nowInfParams.get(sciName);
            // 与上次扫描到的参数比较，不相等即认为已修改
            if (!param.equals(infParams.get(sciName))) {
                updated.add(sciName);
            }
        }

        return updated;
    }

    /**
     * 扫描 INF 线程
     */
    class ScanningSCITask extends TimerTask {
        V5MapCacheINFScanner scanner;

        public ScanningSCITask(File outputDir) {
            // The scanner is keyed by outputPath and shared with every other user of that path.
            // Its constructor runs a full scan.
            scanner = V5MapCacheINFScanner.getInstance(outputPath);
        }

        @Override
        public void run() {
            // 上次扫描到的 INF 列表
            String[] lastSciNames = new String[infParams.size()];
            infParams.keySet().toArray(lastSciNames);

            // 本次扫描到的 INF 列表
            Map<String, V5MapCacheINFScanner.INFParameter> nowInfParams;
            try {
                nowInfParams = scanner.scanAllInfs();
            } catch (Exception e) {
                return;
            }
            String[] nowSciNames = new String[nowInfParams.size()];
            nowInfParams.keySet().toArray(nowSciNames);

            // 通知监听器 INF 文件发生变化的列表
            List<String> addedSCIs = new ArrayList<String>();
            List<String> removedSCIs = new ArrayList<String>();
            List<String> remainSCIs = new ArrayList<String>();
            walk(lastSciNames, nowSciNames, addedSCIs, removedSCIs, remainSCIs);

            // 从两次都存在的 INF 中，找到参数被修改过的 INF
            List<String> updatedInfs = findUpdatedInfs(remainSCIs, nowInfParams);

            notifyListeners(addedSCIs, removedSCIs, updatedInfs, listeners);

            // The snapshot is replaced only after notifying, so the next run diffs against this
            // scan.
            infParams.clear();
            infParams.putAll(nowInfParams);
        }
    }

    public interface V5CacheINFListener {
        /**
         * 添加 MapCache INF 的时候回调通知监听者
         *
         * @param sciName 通知的 sci 名称，基于 INF 对应的缓存路径
         */
        public void onINFAdded(List<String> sciName);

        /**
         * INF 被删除的时候回调通知监听者
         * @param sciName 通知的 sci 名称，基于 sci 对应的缓存路径
         */
        public void onINFRemoved(List<String> sciName);

        /**
         * SCI 元信息有修改的时候回调通知监听者
         *
         * @param sciName 通知的 sci 名称，基于 sci 对应的缓存路径
         */
        public void onINFUpdated(List<String> sciName);
    }
}
