package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the weight of a location-allocation analysis, kept in memory.
 */
public class LocationAnalystParameter {

    private String weightName;

    public String getWeightName() {
        return weightName;
    }

    public void setWeightName(String weightName) {
        this.weightName = weightName;
    }
}
