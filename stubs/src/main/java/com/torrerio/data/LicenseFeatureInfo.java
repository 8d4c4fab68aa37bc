package com.torrerio.data;

import java.util.Date;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the data-package view of a licensed feature, read from the licence
 * library's com.torrerio.LicenseFeatureInfo.
 */
public class LicenseFeatureInfo {

    private final com.torrerio.LicenseFeatureInfo info;

    private LicenseFeatureInfo(com.torrerio.LicenseFeatureInfo info) {
        this.info = info;
    }

    static LicenseFeatureInfo fromNativeInfo(com.torrerio.LicenseFeatureInfo info) {
        return new LicenseFeatureInfo(info);
    }

    public long getID() {
        return info.getID();
    }

    public String getName() {
        return info.getName();
    }

    public boolean isTrial() {
        return info.isTrial();
    }

    public int getMaxLogins() {
        return info.getMaxLogins();
    }

    public Date getStartTime() {
        return info.getStartTime();
    }

    public Date getExpiredTime() {
        return info.getExpiredTime();
    }
}
