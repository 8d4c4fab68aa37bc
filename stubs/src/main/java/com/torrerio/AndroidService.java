package com.torrerio;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): checks an Android device id for licence mode 10. No implementation
 * (com.torrerio.AndroidServiceImpl) exists here, so that mode is refused.
 */
public interface AndroidService {

    boolean verifyAndroidID(String androidId);
}
