package com.torrerio.bslicense;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * The answer to BsLicense.getAllFeaturesSyn; the stand-in never gives one (it returns null).
 */
public class GetAllFeaturesEvent {

    private List<Feature> features = new ArrayList<>();

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFatures(List<Feature> features) {
        this.features = features;
    }
}
