/*
 * Holds the settings of one workflow run and drives that run at most once. Callers pick the items
 * with from or to, which also set the execution mode, and may set tags, priority, concurrency and
 * history-output deletion before calling execute or forceExecute. Both of those go through
 * doExecute, which calls the subclass's innerInvokeExecutor, records the outcome and progress, and
 * then runs the afterExecute hook. Once an outcome is recorded, from, to, execute and forceExecute
 * all throw IllegalStateException.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.config.GPAConfigManager;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public abstract class AbstractRuntimeExecutionInstance implements IRuntimeExecutionInstance {

    protected String name;

    protected IWorkflowItem[] items;

    protected ExecutionMode executeMode = ExecutionMode.TO;

    protected boolean isForce = false;

    protected boolean deleteOutput = false;

    protected Map<String, String> tags;

    /**
     * Null until a run ends; checkNotExecuted treats any non-null value as already executed.
     */
    protected Boolean successful;

    protected int progress;

    private int maxConcurrency;

    private int executionPriority = 0;

    @Override
    public IRuntimeExecutionInstance setExecuteID(String executeId) {
        this.name = executeId;

        return this;
    }

    @Override
    public String getName() {
        return name;
    }


    @Override
    public IRuntimeExecutionInstance from(IWorkflowItem... items) {
        checkNotExecuted();

        this.items = items;
        executeMode = ExecutionMode.FROM;

        return this;
    }

    @Override
    public IRuntimeExecutionInstance to(IWorkflowItem[] items) {
        checkNotExecuted();

        this.items = items;
        executeMode = ExecutionMode.TO;

        return this;
    }

    @Override
    public boolean forceExecute() {
        checkNotExecuted();

        isForce = true;

        return doExecute();
    }

    @Override
    public boolean execute() {
        checkNotExecuted();

        isForce = false;

        return doExecute();
    }

    private boolean doExecute() {
        boolean result = false;

        // If innerInvokeExecutor throws, the finally block still records false, so the instance
        // counts as executed. The exception then propagates and afterExecute does not run.
        try {
            result = innerInvokeExecutor();
        } finally {
            if (result) {
                progress = 100;
            } else {
                // On failure, progress keeps whatever getProgress reports; only success forces it
                // to 100.
                progress = getProgress();
            }
            successful = result;
        }

        afterExecute();

        return result;
    }

    protected abstract boolean innerInvokeExecutor();

    protected void afterExecute() {
    }

    // 每个实例只能执行一次
    private void checkNotExecuted() {
        if (successful != null) {
            throw new IllegalStateException("");
        }
    }

    @Override
    public boolean isForce() {
        return isForce;
    }

    @Override
    public ExecutionMode getExecuteMode() {
        return executeMode;
    }

    @Override
    public IWorkflowItem[] getExecuteItems() {
        return items;
    }

    @Override
    public Map<String, String> getTags() {
        // Returns a fresh copy, or an empty map when no tags were set, so callers cannot change
        // the stored tags through it.
        return Optional.ofNullable(tags).map(HashMap::new).orElse(new HashMap<String, String>());
    }

    @Override
    public IRuntimeExecutionInstance setTags(Map<String, String> tags) {
        // The map is copied, so later changes made by the caller are not seen here; a null map
        // makes the HashMap constructor throw NullPointerException.
        this.tags = new HashMap<>(tags);
        return this;
    }


    @Override
    public IRuntimeExecutionInstance setDeleteHistoryOutput(boolean deleteHistoryOutput) {
        this.deleteOutput = deleteHistoryOutput;
        return this;
    }

    @Override
    public boolean isDeleteHistoryOutput() {
        return deleteOutput;
    }

    @Override
    public IRuntimeExecutionInstance setMaxConcurrencyNumber(int maxConcurrencyNumber) {
        this.maxConcurrency = maxConcurrencyNumber;
        return this;
    }

    @Override
    public int getMaxConcurrencyNumber() {
        // Zero or negative means unset, so the configured per-model maximum is read and stored in
        // its place. For example, after setMaxConcurrencyNumber(0) this returns the configured
        // value, and later calls reuse it.
        if (maxConcurrency <= 0) {
            maxConcurrency = GPAConfigManager.getInstance().getExecutionConfiguration().getMaxConcurrencyNumberOfSingleModel();
        }
        return maxConcurrency;
    }

    @Override
    public int getExecutionPriority() {
        return executionPriority;
    }

    @Override
    public IRuntimeExecutionInstance setExecutionPriority(int executionPriority) {
        this.executionPriority = executionPriority;
        return this;
    }


}
