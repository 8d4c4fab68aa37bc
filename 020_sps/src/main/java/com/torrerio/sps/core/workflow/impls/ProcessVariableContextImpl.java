/*
 * Holds a process item's input and output variables in two name-keyed maps. Adding with a null or
 * empty name or a null variable does nothing, and adding an existing name replaces its variable.
 * Lookups by name return null for unknown names. The array getters return snapshots in HashMap
 * order, not in the order the variables were added.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IProcessVariableContext;
import com.torrerio.sps.core.workflow.IVariable;

import java.util.HashMap;
import java.util.Map;

public class ProcessVariableContextImpl implements IProcessVariableContext {

  private final IProcessItem processItem;
  private final Map<String, IVariable> inputVariables;
  private final Map<String, IVariable> outputVariables;

  public ProcessVariableContextImpl(IProcessItem processItem) {
    this.processItem = processItem;
    this.inputVariables = new HashMap();
    this.outputVariables = new HashMap();
  }

  public IProcessItem getWorkflowItem() {
    return this.processItem;
  }

  public IVariable getInputVariable(String inputName) {
    return this.inputVariables.get(inputName);
  }

  public IVariable getOutputVariable(String outputName) {
    return this.outputVariables.get(outputName);
  }

  /**
   * Copies into a new array on each call; an empty context gives a zero-length array.
   */
  public IVariable[] getInputVariables() {
    return this.inputVariables.values().toArray(new IVariable[0]);
  }

  public IVariable[] getOutputVariables() {
    return this.outputVariables.values().toArray(new IVariable[0]);
  }

  public void addInputVariable(String inputName, IVariable inputVariable) {
    if (!StringUtils.isNullOrEmpty(inputName) && inputVariable != null) {
      this.inputVariables.put(inputName, inputVariable);
    }
  }

  public void addOutputVariable(String outputName, IVariable outputVariable) {
    if (!StringUtils.isNullOrEmpty(outputName) && outputVariable != null) {
      this.outputVariables.put(outputName, outputVariable);
    }
  }
}
