package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetDeletingEvent.
 */
public interface DatasetDeletingListener extends EventListener {

    void datasetDeleting(DatasetDeletingEvent event);
}
