package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasetDeleteFailed event.
 */
public class DatasetDeleteFailedEvent extends EventObject {

    private final String datasetName;

    public DatasetDeleteFailedEvent(Object source, String datasetName) {
        super(source);
        this.datasetName = datasetName;
    }

    public String getDatasetName() {
        return datasetName;
    }
}
