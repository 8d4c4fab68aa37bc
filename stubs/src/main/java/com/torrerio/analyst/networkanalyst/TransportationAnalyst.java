/*
 * Keeps the transportation network setting in memory, while load, path, service area, closest
 * facility, TSP and MTSP, weight matrix, weight update and location analyses, and dispose all
 * throw UnsupportedOperationException instead of using the native engine.
 */
package com.torrerio.analyst.networkanalyst;

import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the transportation network analyst; loading the model and
 * the analyses need the native engine.
 */
public class TransportationAnalyst {

    private TransportationAnalystSetting analystSetting;

    public TransportationAnalystSetting getAnalystSetting() {
        return analystSetting;
    }

    public void setAnalystSetting(TransportationAnalystSetting analystSetting) {
        this.analystSetting = analystSetting;
    }

    public boolean load() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public TransportationAnalystResult findPath(TransportationAnalystParameter parameter, boolean hasLeastEdgeCount) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public ServiceAreaResult findServiceArea(TransportationAnalystParameter parameter, double[] weights, boolean isFromCenter,
            boolean isCenterMutuallyExclusive) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public TransportationAnalystResult findClosestFacility(TransportationAnalystParameter parameter, int eventID, int facilityCount,
            boolean isFromEvent, double maxWeight) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public TransportationAnalystResult findClosestFacility(TransportationAnalystParameter parameter, Point2D eventPoint,
            int facilityCount, boolean isFromEvent, double maxWeight) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public TransportationAnalystResult findMTSPPath(TransportationAnalystParameter parameter, int[] centerNodes, boolean hasLeastTotalCost) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public TransportationAnalystResult findMTSPPath(TransportationAnalystParameter parameter, Point2Ds centerPoints,
            boolean hasLeastTotalCost) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public TransportationAnalystResult findTSPPath(TransportationAnalystParameter parameter, boolean isEndNodeAssigned) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double[][] computeWeightMatrix(TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double updateEdgeWeight(int edgeID, int fromNodeID, int toNodeID, String weightName, double weight) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID, String turnWeightName, double weight) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public LocationAnalystResult findLocation(LocationAnalystParameter parameter) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    /**
     * Unlike the engine's dispose, which frees the loaded network model, this dispose throws, so a
     * caller's cleanup fails as well.
     */
    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
