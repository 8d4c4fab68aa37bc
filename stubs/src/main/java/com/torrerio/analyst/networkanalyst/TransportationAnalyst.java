package com.torrerio.analyst.networkanalyst;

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

    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
