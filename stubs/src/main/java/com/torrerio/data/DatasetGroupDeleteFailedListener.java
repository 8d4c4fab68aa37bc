package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetGroupDeleteFailedEvent.
 */
public interface DatasetGroupDeleteFailedListener extends EventListener {

    void datasetGroupDeleteFailed(DatasetGroupDeleteFailedEvent event);
}
