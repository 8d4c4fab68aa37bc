package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetGroupUnDeletedEvent.
 */
public interface DatasetGroupUnDeletedListener extends EventListener {

    void datasetGroupUnDeleted(DatasetGroupUnDeletedEvent event);
}
