package com.torrerio.bslicense;

import java.util.Map;

/**
 * Stand-in for the web licence server's client library (not in the repo). No licence server is
 * reachable here: the client always refuses and nothing ever answers licensed.
 * A licence feature as the server lists it. The stand-in lists none, so none is ever made.
 */
public class Feature {

    private String id;
    private FeatureType type;
    private int remainNum;
    private int remainCpuQuota;
    private String validity;
    private Map<String, Object> additions;

    public String getId() {
        return id;
    }

    public FeatureType getType() {
        return type;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public int getRemainCpuQuota() {
        return remainCpuQuota;
    }

    public String getValidity() {
        return validity;
    }

    public Map<String, Object> getAdditions() {
        return additions;
    }
}
