/*
 * Picks the TaskNode type for a workflow item: process items run as ProcessTaskNode, data items as
 * DataTaskNode, and anything else as a node that simply succeeds.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;

public class TaskNodeFactory {

    public static TaskNode createTaskNode(IWorkflowItem workflowItem) {
        // The process check comes first, so an item that is both a process and a data item becomes
        // a ProcessTaskNode. A null item falls through to the always-succeeding node.
        if (workflowItem instanceof IProcessItem) {
            return new ProcessTaskNode((IProcessItem) workflowItem);
        } else if (workflowItem instanceof IDataItem) {
            return new DataTaskNode((IDataItem<?>) workflowItem);
        } else {
            return new AbstractTaskNode(workflowItem) {
                @Override
                TaskResult executeTask() {
                    return new TaskSucceeded(this);
                }
            };
        }
    }

}
