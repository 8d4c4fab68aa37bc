/*
 * Keeps the facility network setting in memory, while load, every upstream, downstream, burst and
 * connectivity analysis, and dispose throw UnsupportedOperationException instead of running on the
 * native engine.
 */
package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the facility network analyst; loading the model and the
 * analyses need the native engine.
 */
public class FacilityAnalyst {

    private FacilityAnalystSetting analystSetting;

    public FacilityAnalystSetting getAnalystSetting() {
        return analystSetting;
    }

    public void setAnalystSetting(FacilityAnalystSetting analystSetting) {
        this.analystSetting = analystSetting;
    }

    public boolean load() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findCriticalFacilitiesUpFromEdge(int[] edgeIDs, int sourceResType) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findCriticalFacilitiesDownFromEdge(int[] edgeIDs, int sourceResType) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findCriticalFacilitiesUpFromNode(int[] nodeIDs, int sourceResType) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findCriticalFacilitiesDownFromNode(int[] nodeIDs, int sourceResType) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public BurstAnalyseResult burstAnalyseFromNode(int[] sourceNodeIDs, int sourceResType) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public BurstAnalyseResult burstAnalyseFromEdge(int[] sourceEdgeIDs, int sourceResType) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findConnectedEdgesFromEdges(int[] edgeIDs, boolean isUpstream, boolean isDownstream) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult findConnectedEdgesFromNodes(int[] nodeIDs, boolean isUpstream, boolean isDownstream) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult traceUpFromNode(int nodeID) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult traceDownFromNode(int nodeID) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult traceUpFromEdge(int edgeID) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public FacilityAnalystResult traceDownFromEdge(int edgeID) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    /**
     * In the engine, dispose releases the analyst's native resources, but here it also throws. A
     * cleanup path that calls it, for example in a finally block, replaces any earlier exception
     * with this one.
     */
    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
