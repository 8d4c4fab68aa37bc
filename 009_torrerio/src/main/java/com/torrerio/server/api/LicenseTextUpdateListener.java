package com.torrerio.server.api;

public interface LicenseTextUpdateListener {
    Object licenseChange(String arg0, String[] arg1, String arg2);
}
