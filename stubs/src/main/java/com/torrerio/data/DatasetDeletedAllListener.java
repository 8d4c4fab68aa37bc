package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetDeletedAllEvent.
 */
public interface DatasetDeletedAllListener extends EventListener {

    void datasetDeletedAll(DatasetDeletedAllEvent event);
}
