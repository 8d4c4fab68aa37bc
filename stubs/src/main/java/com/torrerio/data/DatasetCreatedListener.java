package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetCreatedEvent.
 */
public interface DatasetCreatedListener extends EventListener {

    void datasetCreated(DatasetCreatedEvent event);
}
