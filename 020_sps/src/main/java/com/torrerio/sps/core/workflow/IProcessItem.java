/*
 * Declares a workflow node that wraps a process. It manages output data items keyed by output
 * name, links data items to named inputs, and runs, cancels and reports the progress of execution.
 * Its default methods read output definitions from the process parameters and fetch the variable
 * context without forcing it to be created.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.IValueProvider;

public interface IProcessItem extends IWorkflowItem {

    IProcess getProcess();

    @Override
    void setWorkflow(IWorkflow workflow);

    String[] getOutputDataItemKeys();

    IDataItem[] getOutputDataItems();

    IDataItem getOrCreateOutputDataItem(String dataKey);

    /**
     * Looks the key up among the process's declared outputs; an unknown key gives null instead of
     * an exception.
     */
    default IDataDefinition getOutputDataDefinition(String dataKey) {
        IOutput output = getProcess().getParameters().getOutput(dataKey);
        if (output != null) {
            return output.getDataDefinition();
        }
        return null;
    }

    boolean isInputConnected(String input);

    boolean isInputConnected(IDataItem dataItem, String input);

    boolean connectDataItemToInput(IDataItem dataItem, String input);

    boolean allowConnect(IDataItem dataItem, String input);

    void setFilteredValues(IDataItem dataItem, IValueProvider filteredValues);

    boolean disconnectDataItemToInput(IDataItem dataItem, String... inputName);

    boolean removeOutputDataItem(String dataKey);

    boolean execute() throws ExecutionInterruptedException;

    void cancel();

    int getProgress();

    boolean isCancel();

    @Override
    default IProcessVariableContext getVariableContext() {
        // Passes false, so calling the inherited getter never creates a context as a side effect.
        return getVariableContext(false);
    }

    IProcessVariableContext getVariableContext(boolean forceCreate);

    void setLoopMode(LoopMode loopMode);

    LoopMode getLoopMode();

    IProcess getRuntimeProcess();

    Object getExecutedInputValue(String inputName);
}
