package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetDeletingAllEvent.
 */
public interface DatasetDeletingAllListener extends EventListener {

    void datasetDeletingAll(DatasetDeletingAllEvent event);
}
