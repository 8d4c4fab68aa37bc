package com.torrerio.services.util;

/**
 * What is known of the server's licence source: the iExpress licence server from the system
 * configuration (which makes this an express server), and whether a hardware key or an offline
 * licence was found for it. It grants nothing itself; the licence is checked where it is used.
 */
public final class ServerLicenseChecker {
    private static volatile String licenseServer;
    private static volatile boolean hardWareKeyExist;
    private static volatile boolean offLicenseExist;

    private ServerLicenseChecker() {
    }

    /** An express server is one that has an iExpress licence server configured. */
    public static boolean isExpress() {
        return licenseServer != null;
    }

    public static String getLicenseServer() {
        return licenseServer;
    }

    public static void setLicenseServer(String value) {
        licenseServer = value;
    }

    public static void setHardWareKeyExist(boolean value) {
        hardWareKeyExist = value;
    }

    public static void setOffLicenseExist(boolean value) {
        offLicenseExist = value;
    }
}
