package com.torrerio.imageservice.job.commontypes;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BuildCollectionStatus {

    public AtomicBoolean isBuildingCollection = new AtomicBoolean(false);

    private static ConcurrentMap<String, BuildCollectionStatus> statusMap = new ConcurrentHashMap<>();

    public static BuildCollectionStatus get(String name) {
        BuildCollectionStatus status;
        if (statusMap.containsKey(name)) {
            status = statusMap.get(name);
        } else {
            status = new BuildCollectionStatus();
            BuildCollectionStatus existing = statusMap.putIfAbsent(name, status);
            if (existing != null) {
                status = existing;
            }
        }

        return status;
    }

    public static void remove(String name) {
        statusMap.remove(name);
    }
}
