package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasetDeleting event.
 */
public class DatasetDeletingEvent extends EventObject {

    private final String datasetName;
    private boolean cancel;

    public DatasetDeletingEvent(Object source, String datasetName) {
        super(source);
        this.datasetName = datasetName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public boolean getCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
