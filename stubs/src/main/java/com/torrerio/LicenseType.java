package com.torrerio;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): a licence source that License.connect(int, LicenseType) asks for.
 * The web licence server is not here, so that source always refuses.
 */
public enum LicenseType {
    WEB_LICENSE
}
