/*
 * Holds the task graph built for a workflow: one synthetic root plus a map from workflow item to
 * task node. Nodes enter the map either through addNode, where the first registration wins, or
 * through lazy creation in getOrCreateNode via TaskNodeFactory. clear walks from the root to reset
 * every node it reaches, then empties the map.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 工作流的任务组织结构
 */
public class TaskDAG {

    /**
     * 当前任务组织的根节点
     */
    private final TaskNode rootNode;

    /**
     * 在当前组织里保留的任务节点
     */
    private final Map<IWorkflowItem, TaskNode> nodes;

    public TaskDAG() {
        this.nodes = new HashMap<>();
        // The synthetic root has no workflow item and always succeeds. It is not stored in the
        // map, so getSize excludes it and getSizeWithRootNode adds 1.
        this.rootNode = new AbstractTaskNode(null) {
            @Override
            TaskResult executeTask() {
                return new TaskSucceeded(this);
            }
        };
    }

    public TaskNode getRootNode() {
        return rootNode;
    }

    public void addNode(IWorkflowItem workflowItem, TaskNode node) {
        if (workflowItem == null || node == null) {
            return;
        }
        // The node must be bound to this exact item instance, checked by reference. A mismatch, or
        // an item that is already registered, is ignored silently.
        if (node.getWorkflowItem() != workflowItem) {
            return;
        }
        if (nodes.containsKey(workflowItem)) {
            return;
        }
        nodes.put(workflowItem, node);
    }

    public TaskNode getOrCreateNode(IWorkflowItem workflowItem) {
        if (!nodes.containsKey(workflowItem)) {
            nodes.put(workflowItem, TaskNodeFactory.createTaskNode(workflowItem));
        }
        return nodes.get(workflowItem);
    }

    public TaskNode getNode(IWorkflowItem workflowItem) {
        return nodes.get(workflowItem);
    }

    public TaskNode[] getNodes() {
        return nodes.values().toArray(new TaskNode[0]);
    }

    public int getSize() {
        return nodes.size();
    }

    public int getSizeWithRootNode() {
        return nodes.size() + 1;
    }

    public boolean isEmpty() {
        if (nodes.size() == 0) {
            return true;
        }
        return false;
    }

    public void clear() {
        // 从根节点开始清除所有节点，并清空节点映射
        LinkedList<TaskNode> deque = new LinkedList<>();
        // Children are read before head.clear(), because clearing drops the node's information. A
        // node reached through several parents is offered once per parent.
        deque.offer(rootNode);
        while (deque.size() > 0) {
            TaskNode head = deque.poll();
            Arrays.stream(head.getChildren()).forEach(deque::offer);
            head.clear();
        }
        nodes.clear();
    }

}
