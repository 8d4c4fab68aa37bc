package com.torrerio.server.api;

/**
 * Shares the licence text of the master with listeners in the workers.
 */
public interface LicenseTextSharer {
    void addLicenseChangeListener(LicenseTextUpdateListener listener);
    void removeListener(LicenseTextUpdateListener listener);
}
