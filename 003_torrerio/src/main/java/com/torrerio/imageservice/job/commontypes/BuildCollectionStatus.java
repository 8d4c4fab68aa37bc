/*
 * Holds one collection-building flag per name in a static map; get creates an entry on first use,
 * and remove drops it.
 */
package com.torrerio.imageservice.job.commontypes;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BuildCollectionStatus {

    /**
     * Public and mutable, so callers flip it themselves, because this class has no claim or stop
     * helper.
     */
    public AtomicBoolean isBuildingCollection = new AtomicBoolean(false);

    private static ConcurrentMap<String, BuildCollectionStatus> statusMap = new ConcurrentHashMap<>();

    public static BuildCollectionStatus get(String name) {
        return statusMap.computeIfAbsent(name, k -> new BuildCollectionStatus());
    }

    public static void remove(String name) {
        statusMap.remove(name);
    }
}
