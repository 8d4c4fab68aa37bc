/*
 * Grid feature variable that reports DatasetGrid as its feature type and adds no members, so
 * locateMemberInternal always returns null and only the five inherited keys resolve.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.Optional;

/**
 * 栅格数据集的要素变量。
 */
public class DatasetGridVariable extends DatasetFeatureVariable<DatasetGrid> {

    public static final Class<? extends Dataset> FEATURE_TYPE = DatasetGrid.class;

    public DatasetGridVariable(DatasetVariable baseVariable, IDataDefinition<DatasetGrid> dataDefinition) {
        // A null definition falls back to one created for DatasetGrid; orElse evaluates its
        // argument first, so the factory is called even when a definition is passed.
        super(baseVariable, Optional.ofNullable(dataDefinition).orElse(ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetGrid.class)));
    }

    @Override
    public Class<? extends Dataset> getFeatureType() {
        return FEATURE_TYPE;
    }

    @Override
    protected IVariable locateMemberInternal(String member, String ownerId, String variableName) {
        return null;
    }
}
