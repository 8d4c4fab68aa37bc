/*
 * Base for the nodes of the task graph. Each node wraps one workflow item, keeps its children and
 * a filter for each incoming edge, and stores the TaskResult and completion service attached to
 * it. call delegates to executeTask, which subclasses implement. clear drops all edges but leaves
 * the item, result and completion service in place.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorCompletionService;

public abstract class AbstractTaskNode implements TaskNode {

    /**
     * Used when a parent is added without a filter or looked up without one, so such edges always
     * pass.
     */
    private final NodeEdgeFilter defaultEdgeFilter = () -> true;

    private final IWorkflowItem workflowItem;
    private final Map<TaskNode, NodeEdgeFilter> parentEdgeFilters;
    private final Set<TaskNode> children;
    private TaskResult taskResult;

    private ExecutorCompletionService<TaskResult> completionService;

    public AbstractTaskNode(IWorkflowItem workflowItem) {
        this.workflowItem = workflowItem;
        this.parentEdgeFilters = new HashMap<>();
        this.children = new HashSet<>();
    }

    @Override
    public ExecutorCompletionService<TaskResult> getCompletionService() {
        return this.completionService;
    }

    @Override
    public void setCompletionService(ExecutorCompletionService<TaskResult> completionService) {
        this.completionService = completionService;
    }

    @Override
    public IWorkflowItem getWorkflowItem() {
        return workflowItem;
    }

    @Override
    public void addParent(TaskNode parentNode, NodeEdgeFilter filter) {
        if (parentNode != null) {
            // Parents are hash keys and this class does not override equals, so adding the same
            // parent again replaces its earlier filter.
            parentEdgeFilters.put(parentNode, Optional.ofNullable(filter).orElse(defaultEdgeFilter));
        }
    }

    @Override
    public void addChild(TaskNode child) {
        if (child != null) {
            this.children.add(child);
        }
    }

    @Override
    public TaskNode[] getParents() {
        // Array order comes from hashing, not from the order in which edges were added.
        return parentEdgeFilters.keySet().toArray(new TaskNode[0]);
    }

    @Override
    public NodeEdgeFilter getParentEdgeFilter(TaskNode parentNode) {
        return parentEdgeFilters.getOrDefault(parentNode, defaultEdgeFilter);
    }

    @Override
    public TaskNode[] getChildren() {
        return children.toArray(new TaskNode[0]);
    }

    @Override
    public TaskResult call() {
        return executeTask();
    }

    @Override
    public void setTaskResult(TaskResult taskResult) {

        this.taskResult = taskResult;
    }

    @Override
    public TaskResult getTaskResult() {
        return this.taskResult;
    }

    @Override
    public void clear() {
        this.children.clear();
        this.parentEdgeFilters.clear();
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract TaskResult executeTask();

}
