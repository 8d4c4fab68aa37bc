package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetDeletedEvent.
 */
public interface DatasetDeletedListener extends EventListener {

    void DatasetDeleted(DatasetDeletedEvent event);
}
