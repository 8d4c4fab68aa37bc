package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasetGroupDeleteFailed event.
 */
public class DatasetGroupDeleteFailedEvent extends EventObject {

    private final String groupName;

    public DatasetGroupDeleteFailedEvent(Object source, String groupName) {
        super(source);
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
