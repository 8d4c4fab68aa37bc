package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): told when a licence connect or verify fails.
 */
public interface LicenseVerifyFailedListener extends EventListener {

    void licenseVerifyFailed(LicenseVerifyFailedEvent event);
}
