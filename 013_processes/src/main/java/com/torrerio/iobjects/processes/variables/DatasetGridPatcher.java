/*
 * Grid patch with no state of its own; the package-private constructor keeps its creation within
 * this package.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.DatasetGrid;
import com.torrerio.sps.core.workflow.IVariable;

/**
 * @see DatasetGridVariable
 */
public class DatasetGridPatcher extends DatasetFeaturePatcher<DatasetGrid> {

    DatasetGridPatcher(DatasetPatcher owner, IVariable<DatasetGrid> target) {
        super(owner, target);
    }
}
