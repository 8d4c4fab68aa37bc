package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasetGroupDeleting event.
 */
public class DatasetGroupDeletingEvent extends EventObject {

    private final String groupName;
    private boolean cancel;

    public DatasetGroupDeletingEvent(Object source, String groupName, boolean cancel) {
        super(source);
        this.groupName = groupName;
        this.cancel = cancel;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
