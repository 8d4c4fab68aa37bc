package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetGroupChangedEvent.
 */
public interface DatasetGroupChangedListener extends EventListener {

    void datasetGroupChanged(DatasetGroupChangedEvent event);
}
