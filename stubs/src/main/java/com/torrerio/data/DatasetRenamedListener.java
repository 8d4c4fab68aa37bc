package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetRenamedEvent.
 */
public interface DatasetRenamedListener extends EventListener {

    void datasetRenamed(DatasetRenamedEvent event);
}
