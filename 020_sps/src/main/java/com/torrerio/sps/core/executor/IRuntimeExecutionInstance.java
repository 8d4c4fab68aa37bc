/*
 * Configurable run of an executor's workflow. from and to choose the items and the ExecutionMode,
 * and the setters cover tags, history-output deletion, concurrency and priority. Every setter
 * returns the instance so calls can be chained. Afterwards execute or forceExecute starts the run.
 * IWorkflowExecutor's default executeFrom and executeTo use the chains
 * createInstance().from(items).execute() and createInstance().to(items).execute().
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.Map;

public interface IRuntimeExecutionInstance extends IExecutionInstance {

    IWorkflowExecutor getExecutor();

    IRuntimeExecutionInstance from(IWorkflowItem... fromItems);

    IRuntimeExecutionInstance to(IWorkflowItem... toItems);

    IRuntimeExecutionInstance setTags(Map<String, String> tags);

    IRuntimeExecutionInstance setDeleteHistoryOutput(boolean deleteHistoryOutput);

    boolean isDeleteHistoryOutput();

    IRuntimeExecutionInstance setMaxConcurrencyNumber(int maxConcurrencyNumber);

    int getMaxConcurrencyNumber();

    int getExecutionPriority();

    IRuntimeExecutionInstance setExecutionPriority(int executionPriority);

    boolean forceExecute();

    boolean execute();

    boolean isForce();

    ExecutionMode getExecuteMode();

    IWorkflowItem[] getExecuteItems();

    IRuntimeExecutionInstance setExecuteID(String executeId);

    TaskStatusManager getStatusManager();

    TaskDAG getTaskDAG();

    void cancel();

    enum ExecutionMode {
        FROM, TO
    }
}
