package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetUnDeletedAllEvent.
 */
public interface DatasetUnDeletedAllListener extends EventListener {

    void datasetUnDeletedAll(DatasetUnDeletedAllEvent event);
}
