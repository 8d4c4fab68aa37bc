package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetGroupCreatedEvent.
 */
public interface DatasetGroupCreatedListener extends EventListener {

    void datasetGroupCreated(DatasetGroupCreatedEvent event);
}
