package com.torrerio.bslicense;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * open() never connects, so isOpen() stays false (BsLicenseTool then reports the connection as
 * failed); getLicenseSyn() and getAllFeaturesSyn() answer null, which the callers treat as "no
 * licence"; getLicense() asks for nothing and no listener is ever called.
 */
public class BsLicense {

    private String serverUrl;
    private SupermapProductType productType;
    private int[] featureIds;
    private String annotation;

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setProductType(SupermapProductType productType) {
        this.productType = productType;
    }

    public void setFeatureIds(int[] featureIds) {
        this.featureIds = featureIds;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /** No licence server is reachable: the connection is never opened. */
    public void open() {
    }

    public boolean isOpen() {
        return false;
    }

    public void close() {
    }

    /** Refuses: no licence is allotted. */
    public LicenseChangeEvent getLicenseSyn() {
        return null;
    }

    /** Refuses: the request goes nowhere and no LicenseChangeEvent follows. */
    public void getLicense() {
    }

    /** Refuses: the server lists no features. */
    public GetAllFeaturesEvent getAllFeaturesSyn(SupermapProductType productType) {
        return null;
    }

    /** Kept by no one: the stand-in never imports a licence. */
    public void addImportLicenseListener(ImportLicenseListener listener) {
    }

    /** Kept by no one: the stand-in never changes a licence. */
    public void addLicenseChangeListener(LicenseChangeListener listener) {
    }
}
