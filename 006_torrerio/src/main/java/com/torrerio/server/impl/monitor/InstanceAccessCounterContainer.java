/*
 * Keeps one ServiceAccessMonitor per instance name, created on first use, plus a map of the
 * request ids still in progress. incrementAccessCount counts a finished request and clears its id,
 * and getServicesLoad sums every counter into one ServicesLoad. ServerMonitor's timer calls roll
 * every INTERVAL_SECONDS to close an interval on all counters.
 */
package com.torrerio.server.impl.monitor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.torrerio.server.commontypes.ServicesLoad;

/**
 * The access counters of the service instances, by instance name, and the requests being
 * processed now.
 */
public class InstanceAccessCounterContainer {
    static final int INTERVAL_SECONDS = 60;
    private final Map<String, ServiceAccessMonitor> counters = new ConcurrentHashMap<>();
    private final Map<Long, Long> processing = new ConcurrentHashMap<>();

    public void incrementAccessCount(String instanceName, long processTime, long processingRequests) {
        if (instanceName == null) {
            return;
        }
        getCounter(instanceName).increment(processTime);
        // Removing the id that processingRequest stored makes the request drop out of
        // currentCount. An id that was never stored is ignored.
        processing.remove(processingRequests);
    }

    /** A request (by its id) has been processing for roundCost ms; it ends with incrementAccessCount. */
    public void processingRequest(long uuid, long roundCost) {
        processing.put(uuid, roundCost);
    }

    public ServiceAccessMonitor getCounter(String instanceName) {
        // computeIfAbsent creates at most one counter per name, even when threads race.
        return counters.computeIfAbsent(instanceName, ServiceAccessMonitor::new);
    }

    public ServiceAccessMonitor[] getAllCounters() {
        return counters.values().toArray(new ServiceAccessMonitor[0]);
    }

    /** Keeps counters only for the given instances. */
    public void updateInstanceNames(Set<String> instanceNames) {
        if (instanceNames == null) {
            return;
        }
        // Drops the counters of instances that are no longer listed, then creates counters for new
        // names so they show up with zero counts.
        counters.keySet().retainAll(instanceNames);
        for (String name : instanceNames) {
            getCounter(name);
        }
    }

    public ServicesLoad getServicesLoad() {
        ServicesLoad load = new ServicesLoad();
        load.interval = INTERVAL_SECONDS;
        int[] history = new int[ServiceAccessMonitor.HISTORY_LENGTH];
        long count = 0;
        long time = 0;
        for (ServiceAccessMonitor counter : counters.values()) {
            int[] counts = counter.getAccessCountInfo().historicalAccessCounts;
            for (int i = 0; i < history.length; i++) {
                // Histories are added slot by slot, so slot i of the load is the sum of slot i of
                // every instance.
                history[i] += counts[i];
            }
            count += counter.getTotalCount();
            time += counter.getTotalTime();
        }
        load.historicalAccessCounts = history;
        // This is integer division: 3 accesses taking 100 ms in all give an average of 33, and no
        // accesses give 0.
        load.averageTime = count == 0 ? 0 : time / count;
        load.currentCount = processing.size();
        return load;
    }

    void roll() {
        for (ServiceAccessMonitor counter : counters.values()) {
            counter.roll();
        }
    }
}
