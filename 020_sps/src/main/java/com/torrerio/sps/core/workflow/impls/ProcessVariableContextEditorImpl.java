/*
 * Collects edits to a process's variable context: which output takes its variable from which
 * input, and which editor applies to each output. Both edits are kept in maps keyed by output
 * name, so a repeated name overwrites the earlier entry. Null or empty names and a null editor are
 * ignored rather than stored.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.workflow.IProcessVariableContext;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IVariableEditor;

import java.util.HashMap;
import java.util.Map;

public class ProcessVariableContextEditorImpl implements IProcessVariableContextEditor {

  private Map<String, String> inheritedInputs = new HashMap();
  private Map<String, IVariableEditor> outputVariableEditors = new HashMap();
  private IProcessVariableContext processVariableContext;

  public ProcessVariableContextEditorImpl(IProcessVariableContext processVariableContext) {
    this.processVariableContext = processVariableContext;
  }

  public IProcessVariableContext getProcessVariableContext() {
    return this.processVariableContext;
  }

  public void inheritFromInput(String outputName, String inputName) {
    if (!StringUtils.isNullOrEmpty(outputName) && !StringUtils.isNullOrEmpty(inputName)) {
      this.inheritedInputs.put(outputName, inputName);
    }
  }

  public void editOutputVariable(String outputName, IVariableEditor variableEditor) {
    if (!StringUtils.isNullOrEmpty(outputName) && variableEditor != null) {
      this.outputVariableEditors.put(outputName, variableEditor);
    }
  }

  /**
   * Returns an empty string, not null, for an output with no inherited input, so callers should
   * test for emptiness.
   */
  public String getInheritedInput(String outputName) {
    return this.inheritedInputs.getOrDefault(outputName, "");
  }

  /**
   * Null means no editor was registered for that output.
   */
  public IVariableEditor getOutputVariableEditor(String outputName) {
    return this.outputVariableEditors.getOrDefault(outputName, null);
  }
}
