/*
 * Takes route and event table settings through setters only; this stub keeps each in a private
 * field with no getter.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the route and event tables of a dynamic segmentation.
 */
public class GenerateSpatialDataParameter {

    private DatasetVector routeTable;

    public void setRouteTable(DatasetVector routeTable) {
        this.routeTable = routeTable;
    }

    private String routeIDField;

    public void setRouteIDField(String routeIDField) {
        this.routeIDField = routeIDField;
    }

    private DatasetVector eventTable;

    public void setEventTable(DatasetVector eventTable) {
        this.eventTable = eventTable;
    }

    private String eventRouteIDField;

    public void setEventRouteIDField(String eventRouteIDField) {
        this.eventRouteIDField = eventRouteIDField;
    }

    private String measureField;

    public void setMeasureField(String measureField) {
        this.measureField = measureField;
    }

    private String measureStartField;

    public void setMeasureStartField(String measureStartField) {
        this.measureStartField = measureStartField;
    }

    private String measureEndField;

    public void setMeasureEndField(String measureEndField) {
        this.measureEndField = measureEndField;
    }
}
