package com.torrerio.iobjects.processes.dataitem;

import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.sps.core.workflow.EditableDataItemClassProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers point, line and region geometry classes as editable data items. The list is filled
 * once, here.
 */
public class ObjectsEditableDataItemClassProvider implements EditableDataItemClassProvider {
    
    private final List<Class<?>> editableClasses = new ArrayList<>();

    public ObjectsEditableDataItemClassProvider(){
        editableClasses.add(GeoPoint.class);
        editableClasses.add(GeoLine.class);
        editableClasses.add(GeoRegion.class);
    }
    
    @Override
    public Class<?>[] getEditableDataItemClasses() {
        // Returns a new array on each call, so callers cannot change the registered list through
        // it.
        return editableClasses.toArray(new Class<?>[0]);
    }
}
