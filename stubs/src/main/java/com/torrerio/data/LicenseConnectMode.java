package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the licence connect mode (deprecated licence API).
 */
public final class LicenseConnectMode extends Enum {

    private LicenseConnectMode(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final LicenseConnectMode DEFAULT = new LicenseConnectMode(0, 0);
}
