/*
 * Only analystSetting works here, as a plain field; load, every trace and find method and dispose
 * throw UnsupportedOperationException instead of running the engine's facility analysis.
 */
package com.torrerio.realspace.networkanalyst;

import com.torrerio.analyst.networkanalyst.FacilityAnalystResult;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the 3D facility network analyst; loading the model and
 * the analyses need the native engine.
 */
public class FacilityAnalyst3D {

    private FacilityAnalystSetting3D analystSetting;

    public FacilityAnalystSetting3D getAnalystSetting() {
        return analystSetting;
    }

    public void setAnalystSetting(FacilityAnalystSetting3D analystSetting) {
        this.analystSetting = analystSetting;
    }

    /**
     * Because this throws, no analysis can run against this stub, even after setAnalystSetting.
     */
    public boolean load() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findCriticalFacilitiesUpFromEdge(int[] edgeIDs, int weightIndex) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findCriticalFacilitiesUpFromNode(int[] nodeIDs, int weightIndex) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findSinkFromEdge(int edgeID, String weightName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findSinkFromNode(int nodeID, String weightName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findSourceFromEdge(int edgeID, String weightName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findSourceFromNode(int nodeID, String weightName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult traceUpFromEdge(int edgeID, String weightName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult traceUpFromNode(int nodeID, String weightName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult traceDownFromEdge(int edgeID, String weightName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult traceDownFromNode(int nodeID, String weightName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
