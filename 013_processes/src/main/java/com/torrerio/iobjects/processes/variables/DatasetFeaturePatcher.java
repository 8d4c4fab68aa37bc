/*
 * Patch for one concrete dataset kind that belongs to a parent DatasetPatcher; getOwner returns
 * that parent's owner, so both patches report the same workflow item, and it falls back to the
 * inherited owner only when no parent was given.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IWorkflowItem;

/**
 * 要素变量的补丁，属于一个数据集补丁，所有者与之相同。
 */
public abstract class DatasetFeaturePatcher<T extends Dataset> extends AbstractDatasetPatcher<T> {

    private final DatasetPatcher datasetPatcher;

    protected DatasetFeaturePatcher(DatasetPatcher datasetPatcher, IVariable<T> target) {
        super(target);
        this.datasetPatcher = datasetPatcher;
    }

    public DatasetPatcher getDatasetPatcher() {
        return datasetPatcher;
    }

    @Override
    public IWorkflowItem getOwner() {
        return datasetPatcher != null ? datasetPatcher.getOwner() : super.getOwner();
    }
}
