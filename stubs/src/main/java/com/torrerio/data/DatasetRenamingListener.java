package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetRenamingEvent.
 */
public interface DatasetRenamingListener extends EventListener {

    void datasetRenaming(DatasetRenamingEvent event);
}
