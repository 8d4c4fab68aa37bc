/*
 * Registers the modeling tool process classes (iterator, condition, string and date functions)
 * under the name iobjects_modelingtools. It also supplies a default namespace, title and
 * description keys, and the processes_resources bundle name.
 */
package com.torrerio.iobjects.processes.modelingtools;

import com.torrerio.iobjects.processes.AbstractIObjectsProcessRegistry;

public class ModelingToolsRegistry extends AbstractIObjectsProcessRegistry {

    /**
     * The classes list is filled in the constructor, so it is complete as soon as the registry
     * exists.
     */
    public ModelingToolsRegistry() {
        classes.add(IteratorFunctions.class);
        classes.add(ConditionTools.class);
        classes.add(StringFunctions.class);
        classes.add(DateFunctions.class);
    }

    @Override public String getName() {
        return "iobjects_modelingtools";
    }

    @Override public String getDefaultNamespace() {
        return "com.torrerio.modelingtools.default";
    }

    @Override public String getTitle() {
        return "Title_ModelingTools";
    }

    @Override public String getDescription() {
        return "Description_ModelingTools";
    }

    @Override public String getResourceBundleName() {
        return "processes_resources";
    }

}
