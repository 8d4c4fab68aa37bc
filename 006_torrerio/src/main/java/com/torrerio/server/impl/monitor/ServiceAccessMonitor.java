package com.torrerio.server.impl.monitor;

import java.util.Arrays;

/**
 * Counts the accesses of one service instance: per interval (the last HISTORY_LENGTH intervals are
 * kept), and the total processing time, for the average.
 */
public class ServiceAccessMonitor {
    static final int HISTORY_LENGTH = 60;
    private final String name;
    private final int[] history = new int[HISTORY_LENGTH];
    private int current;
    private long totalCount;
    private long totalTime;

    public ServiceAccessMonitor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    synchronized void increment(long processTime) {
        current++;
        totalCount++;
        totalTime += processTime;
    }

    /** Closes the current interval. */
    synchronized void roll() {
        System.arraycopy(history, 1, history, 0, HISTORY_LENGTH - 1);
        history[HISTORY_LENGTH - 1] = current;
        current = 0;
    }

    synchronized long getTotalCount() {
        return totalCount;
    }

    synchronized long getTotalTime() {
        return totalTime;
    }

    public synchronized InstanceAccessCountInfo getAccessCountInfo() {
        InstanceAccessCountInfo info = new InstanceAccessCountInfo();
        info.historicalAccessCounts = Arrays.copyOf(history, HISTORY_LENGTH);
        return info;
    }
}
