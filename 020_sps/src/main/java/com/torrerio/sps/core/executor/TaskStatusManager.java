/*
 * Tracks the lifecycle of each task node in one flow instance: a node is added to the ready list,
 * moved to the running list, and then recorded with its result in the finished map. The calls must
 * come in that order, because a node that is not in the ready list cannot be started. checkTask
 * works out a node's next state from the finished results of its parents and the filter on each
 * parent edge. The methods that change state, and the copy made by getFinished, run under one
 * shared lock.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.ModelProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 流程实例中任务的状态管理器
 * </p>
 *
 */
public class TaskStatusManager {

    /**
     * Held by every method that changes the three collections, and while copying the finished map.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private final List<TaskNode> readyTasks = new ArrayList<>();
    private final List<TaskNode> runningTasks = new ArrayList<>();
    /**
     * Keeps results in the order they finished; finishing the same node again replaces its earlier
     * result.
     */
    private final Map<TaskNode, TaskResult> finishedResults = new LinkedHashMap<>();

    /**
     * Status codes returned by checkTask; the result classes also report TASK_READY and
     * TASK_UNREACHABLE from getStatus.
     */
    public static final int TASK_WAIT = -1;
    public static final int TASK_READY = 0;
    public static final int TASK_TO_BE_CANCELLED = 4;
    public static final int TASK_UNREACHABLE = 8;


    public void addReadyTask(TaskNode taskNode) {
        lock.lock();
        try {
            // A node that is already ready is not added a second time.
            if (!readyTasks.contains(taskNode)) {
                readyTasks.add(taskNode);
            }
        } finally {
            lock.unlock();
        }
    }

    public void addRunningTask(TaskNode taskNode) {
        lock.lock();
        try {
            // Only a node already in the ready list can start; any other node is silently ignored.
            if (!readyTasks.contains(taskNode)) {
                return;
            }
            runningTasks.add(taskNode);
            readyTasks.remove(taskNode);
        } finally {
            lock.unlock();
        }
    }

    public boolean isUnready(TaskNode taskNode) {
        // A node is unready when it is in none of the ready, running or finished collections.
        return !isFinished(taskNode) && !runningTasks.contains(taskNode) && !readyTasks.contains(taskNode);
    }

    public boolean isFinished(TaskNode taskNode) {
        return finishedResults.containsKey(taskNode);
    }

    public int getFinishedCount() {
        return finishedResults.size();
    }

    public Map<TaskNode, TaskResult> getFinished() {
        lock.lock();
        try {
            // Returns a snapshot as a plain HashMap, so the caller does not get the finish order.
            return new HashMap<>(finishedResults);
        } finally {
            lock.unlock();
        }
    }

    public TaskNode[] getRunningTasks() {
        return runningTasks.toArray(new TaskNode[0]);
    }

    public TaskNode[] getReadyTasks() {
        return readyTasks.toArray(new TaskNode[0]);
    }

    public void finish(TaskResult taskResult) {
        lock.lock();
        try {
            // The node is also removed from the running list, but the ready list is not touched.
            finishedResults.put(taskResult.getTaskNode(), taskResult);
            runningTasks.remove(taskResult.getTaskNode());
        } finally {
            lock.unlock();
        }
    }

    public TaskResult getFinishedResult(TaskNode taskNode) {
        return finishedResults.getOrDefault(taskNode, null);
    }

    public void reset() {
        lock.lock();
        try {
            readyTasks.clear();
            runningTasks.clear();
            finishedResults.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Parents are checked in order, and the first one that decides the outcome returns at once.
     * For example, an unfinished first parent gives TASK_WAIT even if a later parent is
     * unreachable. A node with no parents gives TASK_READY.
     */
    public int checkTask(TaskNode taskNode) {
        for (final TaskNode node : taskNode.getParents()) {
            // 上游节点运行结束检查，但检查未通过，立刻返回
            if (isFinished(node)) {
                TaskResult taskResult = getFinishedResult(node);
                NodeEdgeFilter edgeFilter = taskNode.getParentEdgeFilter(node);


                if (taskResult instanceof TaskUnreachable) {
                    // If the node has no workflow item, workflow or mode, the mode falls back to
                    // ORDER_AND_REACHABLE.
                    ModelProperties.PreConditionMode preConditionMode = Optional.ofNullable(taskNode.getWorkflowItem())
                            .map(IWorkflowItem::getWorkflow)
                            .map(IWorkflow::getModelProperties)
                            .map(ModelProperties::getPreConditionMode)
                            .orElse(ModelProperties.PreConditionMode.ORDER_AND_REACHABLE);

                    // An unreachable parent makes this node unreachable too, unless the edge is a
                    // precondition-relation edge and the mode is ONLY_ORDER.
                    if (!(edgeFilter instanceof PreconditionRelationEdgeFilter)
                            || preConditionMode != ModelProperties.PreConditionMode.ONLY_ORDER) {
                        return TASK_UNREACHABLE;
                    }
                }

                // If the edge cannot judge the parent's result, the node is to be cancelled; if
                // the edge filter rejects it, the node is unreachable.
                if (!edgeFilter.canFilter(taskResult)) {
                    return TASK_TO_BE_CANCELLED;
                }
                if (!edgeFilter.filter()) {
                    return TASK_UNREACHABLE;
                }
            } else {
                return TASK_WAIT;
            }
        }
        return TASK_READY;
    }
}
