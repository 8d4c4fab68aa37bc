/*
 * Walks the task DAG depth-first from its root and asks each node's workflow item whether it is
 * ready. It stops at the first node that fails and records that node and its message for
 * getFailedNode and getFailedMessage.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.workflow.ReadyCheckResult;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作流中节点准备就绪检查类
 */
public class WorkflowItemsReadyCheckStrategy implements CheckStrategy {
    private static Logger logger = LoggerFactory.getLogger(WorkflowItemsReadyCheckStrategy.class);
    /**
     * These fields are written only on failure, so after a later check that passes they still hold
     * the previous failure.
     */
    private TaskNode failedNode;
    private String failedMessage;

    /**
     *
     * @param dag 任务DAG对象
     * @return 所有节点均已就绪时返回true
     */
    @Override
    public boolean check(TaskDAG dag) {
        return checkNode(dag.getRootNode());
    }

    /**
     * 节点准备就绪检查
     *
     * @param node node对象
     * @return 该节点及其所有子节点均已就绪时返回true
     */
    private boolean checkNode(TaskNode node) {
        // Nodes without a workflow item are not checked themselves, but their children still are.
        if(node.getWorkflowItem() != null) {
            ReadyCheckResult checkResult = node.getWorkflowItem().isReady();
            if(!checkResult.isReady()) {
                failedNode = node;
                logger.error(MessageFormat.format("WorkflowItem with ID {0} is not ready.", node.getWorkflowItem().getId()));
                // Assumes that a result which is not ready is always a CheckFailed carrying a
                // message.
                failedMessage = ((ReadyCheckResult.CheckFailed) checkResult).getMessage();
                return false;
            }
        }

        // Recursion follows every path, so a node shared by several parents is checked once for
        // each path that reaches it.
        for (TaskNode child: node.getChildren()) {
            if(!checkNode(child)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public TaskNode getFailedNode() {
        return failedNode;
    }

    @Override
    public String getFailedMessage() {
        return failedMessage;
    }
}
