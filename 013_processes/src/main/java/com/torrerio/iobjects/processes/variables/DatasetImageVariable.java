/*
 * Image feature variable that reports DatasetImage as its feature type and adds no members, so
 * locateMemberInternal always returns null and only the five inherited keys resolve.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetImage;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.Optional;

/**
 * 影像数据集的要素变量。
 */
public class DatasetImageVariable extends DatasetFeatureVariable<DatasetImage> {

    public static final Class<? extends Dataset> FEATURE_TYPE = DatasetImage.class;

    public DatasetImageVariable(DatasetVariable baseVariable, IDataDefinition<DatasetImage> dataDefinition) {
        // A null definition falls back to one created for DatasetImage; orElse evaluates its
        // argument first, so the factory is called even when a definition is passed.
        super(baseVariable, Optional.ofNullable(dataDefinition).orElse(ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetImage.class)));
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
