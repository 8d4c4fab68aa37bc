package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetGroupDeletedEvent.
 */
public interface DatasetGroupDeletedListener extends EventListener {

    void datasetGroupDeleted(DatasetGroupDeletedEvent event);
}
