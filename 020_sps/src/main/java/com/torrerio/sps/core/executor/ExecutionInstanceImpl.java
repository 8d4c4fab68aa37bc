/*
 * Answers progress and count queries for one execution from the executor's TaskDAG and
 * TaskStatusManager. Only ProcessTaskNode entries count as tasks, and exception, failed and
 * cancelled results count as failures. When ExecutionManager asks for cleanup after execution,
 * dispose() nulls the references and the queries fall back to the superclass's stored values. Each
 * query copies the volatile fields into locals first, so a concurrent dispose cannot null them
 * mid-computation.
 */
package com.torrerio.sps.core.executor;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class ExecutionInstanceImpl extends AbstractRuntimeExecutionInstance {

    private final IWorkflowHistory history;
    private volatile TaskStatusManager statusManager;
    private volatile TaskDAG taskDAG;
    private volatile IWorkflowExecutor executor;

    /**
     * A null executor is rejected. The history is taken from the executor once here, so it
     * survives dispose().
     */
    public ExecutionInstanceImpl(String name, IWorkflowExecutor executor) {
        if (executor == null) {
            throw new RuntimeException("executor can not be null.");
        }
        this.name = name;
        this.executor = executor;
        this.history = executor.getHistory();
        this.taskDAG = new TaskDAG();
        this.statusManager = new TaskStatusManager();
    }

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
    public int getProgress() {
        // Example: with 4 process nodes, 1 succeeded, 1 running at 50 and 1 failed at 20, finished
        // progress is 0.25 times 100 = 25. Running and failed items add 50/4 = 12 and 20/4 = 5,
        // giving 42. Each item is divided as an int before summing.
        IWorkflowExecutor executor = this.executor;
        TaskStatusManager statusManager = this.statusManager;
        TaskDAG taskDAG = this.taskDAG;
        if (isDisposed()) {
            return this.progress;
        }
        // A workflow with no processes reports 100. One that has processes but no ProcessTaskNode
        // in the DAG reports 0, which also avoids dividing by zero.
        if (ArrayUtil.isEmpty(executor.getWorkflow().getProcesses())) {
            return 100;
        }
        // 1. 获取任务的总个数
        int totalCount = (int) Arrays.stream(taskDAG.getNodes()).filter(ProcessTaskNode.class::isInstance).count();
        if (totalCount == 0) {
            return 0;
        }

        Set<Map.Entry<TaskNode, TaskResult>> finished = statusManager.getFinished().entrySet();
        // 2. 获取执行完成的进度
        double finishedProgress = (double) finished
            .stream()
            .filter(taskNodeTaskResultEntry -> taskNodeTaskResultEntry.getKey() instanceof ProcessTaskNode)
            .map(Map.Entry::getValue)
            .filter(result -> !isFailureResult(result))
            .count() / (double) totalCount;
        // 3. 获取正在执行和失败的进度
        int runningProgress = Stream.concat(
                finished.stream()
                    .filter(taskNodeTaskResultEntry -> taskNodeTaskResultEntry.getKey() instanceof ProcessTaskNode)
                    .filter(taskNodeTaskResultEntry -> isFailureResult(taskNodeTaskResultEntry.getValue()))
                    .map(Map.Entry::getKey),
                Arrays.stream(statusManager.getRunningTasks()).filter(Objects::nonNull)
            )
            .map(TaskNode::getWorkflowItem)
            .filter(IProcessItem.class::isInstance)
            .map(IProcessItem.class::cast)
            .mapToInt(processItem -> processItem.getProgress() / totalCount)
            .sum();

        return (int) (finishedProgress * 100 + runningProgress);
    }


    private boolean isFailureResult(TaskResult result) {
        return result instanceof TaskException || result instanceof TaskFailed || result instanceof TaskCancelled;
    }

    @Override
    public int getProgress(String processId) {
        TaskDAG taskDAG = this.taskDAG;
        IWorkflowExecutor executor = this.executor;
        TaskStatusManager statusManager = this.statusManager;
        if (isDisposed()) {
            return 100;
        }
        TaskNode taskNode = taskDAG.getNode(executor.getWorkflow().getModel().getItem(processId));
        if (statusManager.isFinished(taskNode)) {
            return 100;
        }
        if (ArrayUtil.contains(statusManager.getRunningTasks(), taskNode)) {
            // 正在执行中
            IWorkflowItem workflowItem = taskNode.getWorkflowItem();
            if (workflowItem instanceof IProcessItem) {
                return ((IProcessItem) workflowItem).getProgress();
            }
        }
        return 0;
    }

    /**
     * Counts only successful process nodes, matching the finished part of getProgress.
     */
    private int countFinished() {
        TaskStatusManager statusManager = this.statusManager;
        if (isDisposed()) {
            return super.getFinishedCount();
        }
        return (int) statusManager.getFinished().entrySet().stream()
            .filter(entry -> entry.getKey() instanceof ProcessTaskNode)
            .map(Map.Entry::getValue)
            .filter(result -> !isFailureResult(result))
            .count();
    }

    @Override
    public int getFinishedCount() {
        return countFinished();
    }

    @Override
    public int getTotalCount() {
        TaskDAG taskDAG = this.taskDAG;
        if (isDisposed()) {
            return super.getTotalCount();
        }
        return (int) Arrays.stream(taskDAG.getNodes()).filter(ProcessTaskNode.class::isInstance).count();
    }

    /**
     * Unlike the other counts, this considers every finished node, not only ProcessTaskNode
     * entries.
     */
    @Override
    public int getCountByStatus(int status) {
        TaskStatusManager statusManager = this.statusManager;
        if (isDisposed()) {
            return super.getCountByStatus(status);
        }

        return (int) statusManager.getFinished().values().stream()
            .map(TaskResult::getStatus)
            .filter(integer -> integer == status)
            .count();
    }

    @Override
    public TaskStatusManager getStatusManager() {
        return statusManager;
    }

    @Override
    public TaskDAG getTaskDAG() {
        return taskDAG;
    }

    /**
     * After dispose the executor is null, so cancelling does nothing.
     */
    @Override
    public void cancel() {
        Optional.ofNullable(executor).ifPresent(IWorkflowExecutor::cancel);
    }

    @Override
    public IWorkflowHistory getHistory() {
        return this.history;
    }

    @Override
    public IWorkflowExecutor getExecutor() {
        return this.executor;
    }

    @Override
    protected boolean innerInvokeExecutor() {
        return this.executor.execute();
    }

    @Override
    protected void afterExecute() {
        if (ExecutionManager.getInstance().isCleanExecutorAfterExecute()) {
            dispose();
        }
    }

    private void dispose() {
        this.executor = null;
        this.taskDAG = null;
        this.statusManager = null;
    }

    /**
     * The instance also counts as disposed once successful is set, even if its references have not
     * been nulled.
     */
    private boolean isDisposed() {
        return !(this.successful == null
            && this.executor != null
            && this.taskDAG != null
            && this.statusManager != null);
    }
}
