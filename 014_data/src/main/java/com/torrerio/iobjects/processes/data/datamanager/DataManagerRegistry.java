/*
 * Registers the data-management process classes: the constructor adds DataManagerFunctions as the
 * registry's only class and makes the core product set the verifier's default. The title and
 * description are keys that are looked up in the "processes_data_resources" bundle named here.
 */
package com.torrerio.iobjects.processes.data.datamanager;

import com.torrerio.ProductSet;
import com.torrerio.iobjects.processes.AbstractIObjectsProcessRegistry;

/**
 * <p>The data management processes class registry
 */
public class DataManagerRegistry extends AbstractIObjectsProcessRegistry {

    /**
     * Any class this registry should expose is added to the inherited classes collection here,
     * before the default product set is applied.
     */
    public DataManagerRegistry(){
        this.classes.add(DataManagerFunctions.class);
        verifier.setDefaultProductSet(ProductSet.CORE);
    }

    @Override
    public String getName() {
        return "iobjects_datamanager";
    }

    @Override
    public String getDefaultNamespace() {
        return "com.torrerio.datamanager.default";
    }

    @Override
    public String getTitle() {
        return "Title_ManageData";
    }

    @Override
    public String getDescription() {
        return "Description_ManageData";
    }

    @Override
    public String getResourceBundleName() {
        return "processes_data_resources";
    }
}
