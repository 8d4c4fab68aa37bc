/*
 * Base for typed dataset variables that share the name of their DatasetVariable and start with no
 * default reference. newPatcher builds no patch of its own: it creates a fresh DatasetPatcher over
 * the base variable and returns the sub-patch that patcher gives for this variable's feature type,
 * cast to this variable's type.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.IVariablePatcher;

/**
 * 数据集变量的要素变量：描述某一具体类型的数据集（矢量、影像、栅格、镶嵌），
 * 与所属数据集变量同名，其值由所属数据集变量设置。
 */
public abstract class DatasetFeatureVariable<T extends Dataset> extends AbstractDatasetVariable<T> {

    private final DatasetVariable baseVariable;

    protected DatasetFeatureVariable(DatasetVariable baseVariable, IDataDefinition<T> dataDefinition) {
        super(baseVariable.getVariableName(), dataDefinition, null);
        this.baseVariable = baseVariable;
    }

    /**
     * @return 所属的数据集变量
     */
    public DatasetVariable getBaseVariable() {
        return baseVariable;
    }

    /**
     * @return 要素类型
     */
    public abstract Class<? extends Dataset> getFeatureType();

    /**
     * 要素变量的补丁是所属数据集变量补丁中对应要素类型的补丁。
     */
    @SuppressWarnings("unchecked")
    @Override
    public IVariablePatcher<T> newPatcher() {
        return (IVariablePatcher<T>) new DatasetPatcher(baseVariable).getFeaturePatcher(getFeatureType());
    }
}
