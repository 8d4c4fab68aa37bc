/*
 * Tracks per name whether a cache build is under way, using a static map of atomic flags so
 * concurrent callers can claim and release a name.
 */
package com.torrerio.imageservice.job.commontypes;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BuildCacheStatus implements Serializable {
    private static final long serialVersionUID = 4079508307257743330L;
    private static ConcurrentMap<String, BuildCacheStatus> statusMap = new ConcurrentHashMap<>();

    private final AtomicBoolean isBuildingCache = new AtomicBoolean(false);

    private static BuildCacheStatus get(String name) {
        return statusMap.computeIfAbsent(name, k -> new BuildCacheStatus());
    }

    /**
     * Claims the name and returns true only if no build was flagged; for example, two threads
     * calling at once get one true and one false.
     */
    public static boolean buildCache(String name) {
        BuildCacheStatus status = BuildCacheStatus.get(name);
        return status.isBuildingCache.compareAndSet(false, true);
    }

    public static void stop(String name) {
        BuildCacheStatus status = BuildCacheStatus.get(name);
        status.isBuildingCache.set(false);

    }

    public static void remove(String name) {
        statusMap.remove(name);
    }
}
