/*
 * Forwards an item-added event to the given dataset group's own fireAdded method.
 */
package com.torrerio.data;

public class DatasetGroupUtils {

    protected static void fireDatasetGroupItemAdded(DatasetGroup datasetGroup,
            DatasetGroupItemAddedEvent event) {
        datasetGroup.fireAdded(event);
    }
}
