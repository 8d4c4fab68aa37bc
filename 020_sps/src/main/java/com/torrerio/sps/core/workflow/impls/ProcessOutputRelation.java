/*
 * Records that a process item writes one of its outputs, looked up by key when the relation is
 * built, into a data item within a workflow. Connecting and disconnecting do nothing beyond
 * reporting success.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;

public class ProcessOutputRelation extends AbstractWorkflowRelation {

  private IProcessItem processItem;
  private IDataItem outputDataItem;
  private IOutput output;

  public ProcessOutputRelation(IWorkflow workflow, IProcessItem from, String outputKey, IDataItem to) {
    super(workflow, from, to);
    this.processItem = from;
    this.outputDataItem = to;
    this.output = from.getProcess().getParameters().getOutput(outputKey);
  }

  public IProcessItem getProcessItem() {
    return this.processItem;
  }

  public IDataItem getOutputDataItem() {
    return this.outputDataItem;
  }

  /**
   * This kind of relation needs no registration, so both connect and disconnect always return
   * true.
   */
  public boolean connect() {
    return true;
  }

  public boolean disconnect() {
    return true;
  }
}
