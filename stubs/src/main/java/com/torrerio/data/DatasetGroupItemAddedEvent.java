package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an item added to a dataset group.
 */
public class DatasetGroupItemAddedEvent extends EventObject {

    public DatasetGroupItemAddedEvent(Object source) {
        super(source);
    }
}
