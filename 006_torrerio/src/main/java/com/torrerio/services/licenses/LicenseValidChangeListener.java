package com.torrerio.services.licenses;

/**
 * Told when the licence turns valid or invalid.
 */
public interface LicenseValidChangeListener {
    void change(boolean valid);
}
