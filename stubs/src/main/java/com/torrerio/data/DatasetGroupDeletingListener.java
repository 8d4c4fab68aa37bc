package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for DatasetGroupDeletingEvent.
 */
public interface DatasetGroupDeletingListener extends EventListener {

    void datasetGroupDeleting(DatasetGroupDeletingEvent event);
}
