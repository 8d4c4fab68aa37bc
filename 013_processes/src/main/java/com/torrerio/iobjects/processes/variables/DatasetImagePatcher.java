/*
 * Image patch with no state of its own; the package-private constructor keeps its creation within
 * this package.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.DatasetImage;
import com.torrerio.sps.core.workflow.IVariable;

/**
 * @see DatasetImageVariable
 */
public class DatasetImagePatcher extends DatasetFeaturePatcher<DatasetImage> {

    DatasetImagePatcher(DatasetPatcher owner, IVariable<DatasetImage> target) {
        super(owner, target);
    }
}
