package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasetDeletingAll event.
 */
public class DatasetDeletingAllEvent extends EventObject {

    private boolean cancel;

    public DatasetDeletingAllEvent(Object source) {
        super(source);
    }

    public boolean getCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
