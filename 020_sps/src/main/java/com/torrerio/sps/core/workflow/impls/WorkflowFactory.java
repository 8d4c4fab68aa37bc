/*
 * Creates a Workflow with a default model and new MetaInfo from a name.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IWorkflow;

public class WorkflowFactory {

    public IWorkflow createDefaultWorkflow(String name) {
        return new Workflow(name);
    }
}
