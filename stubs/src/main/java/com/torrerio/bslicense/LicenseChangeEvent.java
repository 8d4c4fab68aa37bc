package com.torrerio.bslicense;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * A change of the allotted licence; the stand-in never makes one (getLicenseSyn returns null).
 */
public class LicenseChangeEvent {

    private LicenseChangeType licenseChangeType;
    private String licenseXml;
    private int[] featureIds = new int[0];

    public LicenseChangeType getLicenseChangeType() {
        return licenseChangeType;
    }

    public String getLicenseXml() {
        return licenseXml;
    }

    public int[] getFeatureIds() {
        return featureIds;
    }
}
