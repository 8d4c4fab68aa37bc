/*
 * Represents one named output of a process item as a workflow data item. Its data definition is
 * fetched from the process item on each call. Its variable is the output variable found in the
 * process item's variable context. getVariableContext refreshes a single context object with that
 * variable before returning it. The definition cannot be set from outside, while the value
 * provider and enabled flag are plain fields.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IProcessVariableContext;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariableContext;

public class OutputReferenceDataItem extends AbstractWorkflowItem implements IDataItem {
    private IProcessItem processItem;
    private String outputKey;
    /**
     * Enabled by default.
     */
    private boolean enabled = true;
    private IValueProvider valueProvider;

    private DefaultDataItemVariableContext variableContext;

    public OutputReferenceDataItem(IProcessItem processItem, String outputKey, String title, String description) {
        this.processItem = processItem;
        this.outputKey = outputKey;
        // A null or empty title falls back to the output key.
        this.title = StringUtils.isNullOrEmpty(title) ? outputKey : title;
        this.description = description;
        this.variableContext = new DefaultDataItemVariableContext(this);
    }

    public IProcessItem getProcessItem() {
        return processItem;
    }

    /**
     * 获取引用的流程
     */
    public IProcess getFromProcess() {
        return this.processItem.getProcess();
    }

    public String getOutputKey() {
        return outputKey;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public IDataDefinition getDataDefinition() {
        return this.processItem.getOutputDataDefinition(this.outputKey);
    }

    @Override
    public void setDataDefinition(IDataDefinition definition) {
        // The definition always comes from the process item, so it cannot be replaced here.
        throw new UnsupportedOperationException();
    }

    @Override
    public IValueProvider getValueProvider() {
        return valueProvider;
    }

    @Override
    public void setValueProvider(IValueProvider valueProvider) {
        this.valueProvider = valueProvider;
    }

    @Override
    public IVariable getVariable() {
        // Returns null when there is no process item or the process item has no variable context.
        if (processItem == null) {
            return null;
        }
        IProcessVariableContext context = processItem.getVariableContext();
        if (context == null) {
            return null;
        }
        return context.getOutputVariable(outputKey);
    }

    @Override
    public IVariableContext getVariableContext() {
        // The same context object is returned each time and updated in place, so a caller holding
        // an earlier reference sees the variable from the latest call.
        variableContext.setVariable(getVariable());
        return variableContext;
    }
}
