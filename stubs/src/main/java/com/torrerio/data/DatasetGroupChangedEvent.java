package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasetGroupChanged event.
 */
public class DatasetGroupChangedEvent extends EventObject {

    private final DatasetGroup datasetGroup;

    public DatasetGroupChangedEvent(Object source, DatasetGroup datasetGroup) {
        super(source);
        this.datasetGroup = datasetGroup;
    }

    public DatasetGroup getDatasetGroup() {
        return datasetGroup;
    }
}
