package com.torrerio;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): how the dongle service looks for a key. The UGC values are the
 * cases LicenseHaspServiceImpl switches on.
 */
public final class LicenseConnectMode extends Enum {

    private LicenseConnectMode(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final LicenseConnectMode DEFAULT = new LicenseConnectMode(0, 0);
    public static final LicenseConnectMode HL_ONLY = new LicenseConnectMode(1, 1);
    public static final LicenseConnectMode LOCAL_ONLY = new LicenseConnectMode(3, 3);
    public static final LicenseConnectMode REMOTE_ONLY = new LicenseConnectMode(4, 4);
    public static final LicenseConnectMode SPECIFIED_HOSTNAME = new LicenseConnectMode(5, 5);
    public static final LicenseConnectMode SPECIFIED_IP = new LicenseConnectMode(6, 6);
    public static final LicenseConnectMode SPECIFIED_KEYID = new LicenseConnectMode(7, 7);
}
