/*
 * Registers GeoCodingFunctions as the process class of the geocoding group, sets its default
 * product set to CORE, and reports fixed keys; the title and description keys match those in the
 * NamespaceDef annotations of GeoCodingFunctions, and processes_resources is named as the resource
 * bundle.
 */
package com.torrerio.iobjects.processes.geoCoding;

import com.torrerio.ProductSet;
import com.torrerio.iobjects.processes.AbstractIObjectsProcessRegistry;

public class GeoCodingRegistry  extends AbstractIObjectsProcessRegistry {

    public GeoCodingRegistry() {
        this.classes.add(GeoCodingFunctions.class);
        this.verifier.setDefaultProductSet(ProductSet.CORE);
    }

    @Override
    public String getName() {
        return "iobjects_geocoding";
    }

    @Override
    public String getDefaultNamespace() {
        return "com.torrerio.geocoding.default";
    }

    @Override
    public String getTitle() {
        return "Title_GeoCoding";
    }

    @Override
    public String getDescription() {
        return "Description_GeoCoding";
    }

    @Override
    public String getResourceBundleName() {
        return "processes_resources";
    }
}
