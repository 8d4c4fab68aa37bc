/*
 * Registers the processing functions of DatasetProcessFunctions under one registry name, with
 * title and description given as keys into processes_data_resources.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.ProductSet;
import com.torrerio.iobjects.processes.AbstractIObjectsProcessRegistry;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;

public class DatasetProcessRegistry extends AbstractIObjectsProcessRegistry {

    private final Name pickupBorderName;

    public DatasetProcessRegistry() {
        classes.add(DatasetProcessFunctions.class);

        // Processes default to the SPATIAL_ANALYST product set; only pickupBorder is lowered to
        // CORE.
        verifier.setDefaultProductSet(ProductSet.SPATIAL_ANALYST);
        pickupBorderName = new NameImpl("com.torrerio.datasetprocessing.vector", "pickupBorder");
        verifier.setProcessProductSet(pickupBorderName, ProductSet.CORE);
    }




    @Override
    public String getName() {
        return "iobjects_dataprocess";
    }


    @Override
    public String getDefaultNamespace() {
        return "com.torrerio.analyst.datasetprocessing.default";
    }

    @Override
    public String getTitle() {
        return "Title_DatasetProcess";
    }

    @Override
    public String getDescription() {
        return "Description_DatasetProcess";
    }

    @Override
    public String getResourceBundleName() {
        return "processes_data_resources";
    }

    @Override
    public String getProcessLicense(Name logicalName) {
        // Mirrors the product sets set up in the constructor: pickupBorder reports CORE, and every
        // other name reports SPATIAL_ANALYST.
        if (logicalName.equals(pickupBorderName)) {
            return ProductSet.CORE.name();
        }

        return ProductSet.SPATIAL_ANALYST.name();
    }
}
