package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): dictionary manager chart.
 */
public class DictionaryManagerChart {

    public static com.torrerio.chart.FeatureInfoSpec[] getFeatureInfoSpecs() {
        return null;
    }

    public static com.torrerio.chart.AgencyS57 getAgencyS57(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.chart.FeatureInfoSpec getFeatureInfoSpec(long arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
