package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetDeleteFailedEvent.
 */
public interface DatasetDeleteFailedListener extends EventListener {

    void DatasetDeleteFailed(DatasetDeleteFailedEvent event);
}
