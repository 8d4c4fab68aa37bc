package com.torrerio.bslicense;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * Listener for licence imports; the stand-in never calls it.
 */
public interface ImportLicenseListener {

    void importLicense(ImportLicenseEvent event);
}
