package com.torrerio.bslicense;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * Sent when a licence is imported on the server; the stand-in never sends one.
 */
public class ImportLicenseEvent {

    private final List<Feature> features = new ArrayList<>();

    public List<Feature> getFeatures() {
        return features;
    }
}
