/*
 * Task node for a workflow data item; its run never throws and always reports its outcome as a
 * TaskResult.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IDataItem;

/**
 * description：表示数据结点。执行时将数据项的值登记为工作流的运行时数据，可编辑的数据项直接视为成功。
 */
public class DataTaskNode extends AbstractTaskNode {
    private final IDataItem dataItem;

    public DataTaskNode(IDataItem dataItem) {
        super(dataItem);
        this.dataItem = dataItem;
    }

    @Override
    TaskResult executeTask() {
        if (dataItem instanceof EditableDataItem) {
            return new TaskSucceeded(this);
        }

        TaskResult result;
        try {
            dataItem.getWorkflow().getRuntimeManager().addRuntimeDatas(dataItem.getId(), dataItem.getValue());
            result = new TaskSucceeded(this);
        } catch (Throwable e) {
            result = new TaskException(this, new ExecutionInterruptedException(e.getMessage(), e));
        }
        return result;
    }

    public IDataItem getDataItem() {
        return dataItem;
    }
}
