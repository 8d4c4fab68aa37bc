/*
 * Narrows a variable context to a data item and its variable.
 */
package com.torrerio.sps.core.workflow;

/**
 * <p>数据项变量上下文。</p>
 *
 * */
public interface IDataItemVariableContext extends IVariableContext {
    @Override
    IDataItem getWorkflowItem();

    IVariable getVariable();
}
