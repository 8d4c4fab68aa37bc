/*
 * Registers MosaicDatasetProcesses as the process class for this registry with the CORE default
 * product set. It supplies the fixed name, namespace, title, description and resource bundle name
 * strings.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import com.torrerio.ProductSet;
import com.torrerio.iobjects.processes.AbstractIObjectsProcessRegistry;

public class MosaicRegistry extends AbstractIObjectsProcessRegistry {

    public MosaicRegistry() {
        this.classes.add(MosaicDatasetProcesses.class);
        verifier.setDefaultProductSet(ProductSet.CORE);
    }

    @Override
    public String getName() {
        return "iobjects_mosaic";
    }

    @Override
    public String getDefaultNamespace() {
        return "com.torrerio.mosaic.default";
    }

    @Override
    public String getTitle() {
        return "Title_ImageManage";
    }

    @Override
    public String getDescription() {
        return "Description_ImageManage";
    }

    @Override
    public String getResourceBundleName() {
        // Same bundle that MosaicSubType and TimeUtils read their localized strings from.
        return "processes_imagemanagement_resources";
    }
}
