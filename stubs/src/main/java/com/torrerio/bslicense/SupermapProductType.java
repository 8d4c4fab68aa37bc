package com.torrerio.bslicense;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * The product a licence is asked for (the names BsLicenseTool, WebLicenseManager and
 * LicenseChecker use).
 */
public enum SupermapProductType {
    ISERVER,
    IPORTAL,
    IEDGE,
    MSERVER
}
