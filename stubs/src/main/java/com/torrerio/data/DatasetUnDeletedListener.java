package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetUnDeletedEvent.
 */
public interface DatasetUnDeletedListener extends EventListener {

    void DatasetUnDeleted(DatasetUnDeletedEvent event);
}
