package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasetDeletedAll event.
 */
public class DatasetDeletedAllEvent extends EventObject {

    private final int count;

    public DatasetDeletedAllEvent(Object source, int count) {
        super(source);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
