/*
 * Keeps captcha strings in a static in-memory map with a per-key expiry. Each value sits under its
 * key, and its expiry time in milliseconds sits under the key plus a suffix. Every read goes
 * through exists, which deletes the pair once it has expired. A single background thread calls
 * refresh every ten seconds to sweep out expired pairs, and set wipes the whole map when it grows
 * too large.
 */
package com.torrerio.services.security.captcha.utils.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryCacheUtil {
    private static final Logger logger = LoggerFactory.getLogger(MemoryCacheUtil.class);
    //缓存存储
    private static final Map<String, Object> cacheMap = new ConcurrentHashMap<>();

    private static final String holdTimeSuffix = "_HoldTime";

    private static MemoryCacheUtil instance = new MemoryCacheUtil();

    /**
     * Each value takes two map entries, so set clears everything once the map holds more than
     * 20000 entries, which is roughly 10000 values.
     */
    private static final Integer threshold = 10000;

    private ScheduledExecutorService cleanExecutor;

    private MemoryCacheUtil() {
        ThreadFactory factory = runnable -> new Thread(runnable, "captcha-cache-clean");
        cleanExecutor = new ScheduledThreadPoolExecutor(1, factory, new ThreadPoolExecutor.CallerRunsPolicy());
        Runnable cleanTask = () -> refresh();
        //首先延迟10秒，每10秒执行一次该任务
        cleanExecutor.scheduleAtFixedRate(cleanTask, 10, 10, TimeUnit.SECONDS);
    }

    public static MemoryCacheUtil getInstance() {
        return instance;
    }

    public static void setInstance(MemoryCacheUtil instance) {
        MemoryCacheUtil.instance = instance;
    }

    public void refresh() {
        logger.debug("local缓存刷新,清除过期数据");
        Set<String> keys = cacheMap.keySet();
        // Suffix keys are passed in as well, but they have no expiry of their own, so they return
        // false and are left alone; their base key removes them once it expires.
        for (String key : keys) {
            exists(key);
        }
    }

    public void set(String key, String value, long expiresInSeconds) {
        if (cacheMap.size() > 2 * threshold) {
            logger.info("CACHE_MAP达到阈值，clear captcha map");
            clear();
        }
        // A zero or negative lifetime stores nothing; a lifetime of 60 seconds gives an expiry of
        // the current time plus 60000 ms.
        if (expiresInSeconds > 0) {
            cacheMap.put(key, value);
            cacheMap.put(key + holdTimeSuffix, System.currentTimeMillis() + (expiresInSeconds * 1000));
        }
    }

    public void delete(String key) {
        cacheMap.remove(key);
        cacheMap.remove(key + holdTimeSuffix);
    }

    public boolean exists(String key) {
        Long expireTime = (Long) cacheMap.get(key + holdTimeSuffix);
        if (expireTime == null || expireTime == 0) {
            return false;
        }

        if (expireTime < System.currentTimeMillis()) {
            delete(key);
            return false;
        }
        return true;
    }

    public String get(String key) {
        if (exists(key)) {
            return (String) cacheMap.get(key);
        }
        return null;
    }

    public void clear() {
        logger.debug("clean all key !");
        cacheMap.clear(); //清空所有key
    }

    public void destroy() {
        if(cleanExecutor != null && !cleanExecutor.isShutdown()){
            cleanExecutor.shutdown();
        }
    }
}
