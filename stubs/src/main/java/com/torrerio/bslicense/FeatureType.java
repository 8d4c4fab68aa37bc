package com.torrerio.bslicense;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * The kind of a licence feature; WebLicenseManager tells number (count) features apart.
 */
public enum FeatureType {
    number
}
