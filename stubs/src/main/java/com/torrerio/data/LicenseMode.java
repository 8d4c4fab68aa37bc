package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the licence kind (deprecated licence API).
 */
public final class LicenseMode extends Enum {

    private LicenseMode(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final LicenseMode NOLICENSE = new LicenseMode(0, 0);
}
