/*
 * Holds one lazily built, process-wide registry of IGPACache implementations found through service
 * loading, keyed by the type each cache reports, and hands out the cache registered for a
 * requested type.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.SPIUtils;

import java.util.HashMap;
import java.util.Map;

public class GPACacheManager {

    // region Fields
    private static volatile GPACacheManager instance;
    private final Map<Class, IGPACache> cacheMap = new HashMap<>();

    // region Constructors
    private GPACacheManager() {
        // 同一类型只保留优先级最高的缓存
        SPIUtils.foreachRemaining(IGPACache.class, cache -> {
            IGPACache slap = cacheMap.get(cache.getType());
            // An existing cache survives only if its priority is strictly higher, so on a tie the
            // one loaded later replaces it.
            if (slap != null && slap.getPriority() > cache.getPriority()) {
                return;
            }
            cacheMap.put(cache.getType(), cache);
        });
    }

    public static GPACacheManager getInstance() {
        if (instance == null) {
            synchronized (GPACacheManager.class) {
                if (instance == null) {
                    instance = new GPACacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no loaded cache reports this type.
     */
    public <T> IGPACache<T> getGPACache(Class<T> cacheClass) {
        return cacheMap.get(cacheClass);
    }
}
