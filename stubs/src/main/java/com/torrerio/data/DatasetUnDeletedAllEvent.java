package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): DatasetUnDeletedAll event.
 */
public class DatasetUnDeletedAllEvent extends EventObject {


    public DatasetUnDeletedAllEvent(Object source) {
        super(source);
    }
}
