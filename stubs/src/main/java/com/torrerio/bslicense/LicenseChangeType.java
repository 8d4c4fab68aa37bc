package com.torrerio.bslicense;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * What a LicenseChangeEvent reports (the constants WebLicenseManager switches on).
 */
public enum LicenseChangeType {
    CLOSE,
    RECOVER,
    ALLOCATION
}
