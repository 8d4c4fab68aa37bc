/*
 * Keeps a swappable, process-wide MasterInfoFetcher. getInstance returns a volatile static field
 * that starts as the nested default, which reads both values from Tool. setInstance replaces it
 * for all later callers. The outer class implements the interface with the same Tool lookups, but
 * getInstance returns an instance of it only after one is passed to setInstance.
 */
package com.torrerio.server.common;

import com.torrerio.services.util.Tool;

public class MasterInfoFetcherImpl implements MasterInfoFetcher {

    private static MasterInfoFetcher defaultFetcher = new DefaultMasterInfoFetcher();
    /**
     * volatile so that a replacement set by one thread is seen by other threads calling
     * getInstance.
     */
    private static volatile MasterInfoFetcher instance = defaultFetcher;

    public MasterInfoFetcherImpl() {
        super();
    }

    @Override
    public String getMasterPort() {
        return Tool.getLocalPort();
    }

    public static MasterInfoFetcher getInstance() {
        return instance;
    }

    /**
     * There is no null check; after setInstance(null), getInstance returns null.
     */
    public static void setInstance(MasterInfoFetcher instance) {
        MasterInfoFetcherImpl.instance = instance;
    }

    static class DefaultMasterInfoFetcher implements MasterInfoFetcher {

        @Override
        public String getMasterPort() {
            return Tool.getLocalPort();
        }

        @Override
        public int getReleaseIdleDatasetIntervalMinutes() {
            return Tool.getReleaseIdleDatasetIntervalMinutes();
        }
    }

    @Override
    public int getReleaseIdleDatasetIntervalMinutes() {
        return Tool.getReleaseIdleDatasetIntervalMinutes();
    }
}
