package com.torrerio.server.api;

/**
 * Told when the licence text, its modules or the master address change.
 */
public interface LicenseTextUpdateListener {
    void licenseChange(String licenseTxt, String[] modules, String masterAddress);
}
