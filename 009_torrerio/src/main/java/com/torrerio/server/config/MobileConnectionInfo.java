/*
 * Static, non-instantiable holder of process-wide connection state: two concurrent maps of
 * connected clients keyed by id, plus integer counters. The map fields are volatile and their
 * setters swap in a whole new map, while counter updates are synchronized on the class so
 * concurrent adjustments are not lost.
 */
package com.torrerio.server.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mobile and iExpress clients connected now, by id, and how many more connections the licence
 * allows. resetXxxAvaliableConnectCount(true) gives one connection back, (false) takes one.
 */
public final class MobileConnectionInfo {
    private static volatile Map<String, MobileInfo> mobileConnInfo = new ConcurrentHashMap<>();
    private static volatile Map<String, MobileInfo> iExpressConnInfo = new ConcurrentHashMap<>();
    private static int mobileAvailableConnectCount;
    private static int iExpressMaxConnectCount;
    private static int iExpressAvailableConnectionCount;

    private MobileConnectionInfo() {
    }

    public static Map<String, MobileInfo> getMobileConnInfo() {
        // Returns the live shared map, not a copy; entries a caller puts or removes are seen by
        // every other caller.
        return mobileConnInfo;
    }

    public static void setMobileConnInfo(Map<String, MobileInfo> value) {
        mobileConnInfo = value;
    }

    public static Map<String, MobileInfo> getiExpressConnInfo() {
        return iExpressConnInfo;
    }

    public static void setiExpressConnInfo(Map<String, MobileInfo> value) {
        iExpressConnInfo = value;
    }

    public static synchronized void setiExpressMaxConnectCount(int value) {
        iExpressMaxConnectCount = value;
    }

    public static synchronized void setiExpressAvailableConnectionCount(int value) {
        iExpressAvailableConnectionCount = value;
    }

    public static synchronized void resetMobileAvaliableConnectCount(boolean release) {
        // Each call moves the count by one: with 5 available, a release gives 6 and a take gives
        // 4.
        mobileAvailableConnectCount += release ? 1 : -1;
    }

    public static synchronized void resetiExpressAvaliableConnectCount(boolean release) {
        iExpressAvailableConnectionCount += release ? 1 : -1;
    }
}
