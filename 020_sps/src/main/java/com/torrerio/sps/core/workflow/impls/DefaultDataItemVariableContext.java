/*
 * Holds a data item and at most one variable whose data type equals the item's. setVariable drops
 * null input and variables of another type without any error, so getVariable keeps the last
 * accepted variable, or null if none was ever accepted.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IDataItemVariableContext;
import com.torrerio.sps.core.workflow.IVariable;

/**
 * 默认的数据项变量容器默认实现
 *
 */
public class DefaultDataItemVariableContext implements IDataItemVariableContext {
    /**
     * 数据项
     */
    private IDataItem workflowItem;
    /**
     * 数据项变量，可以为集合
     */
    private IVariable variable;

    public DefaultDataItemVariableContext(IDataItem dataItem) {
        this.workflowItem = dataItem;
    }

    public void setVariable(IVariable variable) {
        if (variable == null) { // 只允许输入非空值
            return;
        }
        // Types are compared with equals on the two definitions' getType; the item must already
        // have a definition, since it is read here.
        if (!this.workflowItem.getDataDefinition().getType().equals(variable.getDataDefinition().getType())) { // 只允许输入跟数据项一致类型的变量
            return;
        }
        this.variable = variable;
    }

    @Override
    public IDataItem getWorkflowItem() {
        return this.workflowItem;
    }

    @Override
    public IVariable getVariable() {
        return this.variable;
    }
}
