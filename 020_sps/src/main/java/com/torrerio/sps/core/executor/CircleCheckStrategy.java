package com.torrerio.sps.core.executor;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * description：检查数据在模型中的执行顺序关系，不允许有环
 */
public class CircleCheckStrategy implements CheckStrategy {

    private static final Logger logger = LoggerFactory.getLogger(CircleCheckStrategy.class);

    private TaskNode failedNode;

    private String failedMessage;

    /**
     * 从根结点开始遍历孩子结点，检查是否有结点以自身为孩子。
     *
     * @param workflowTaskGraph 任务执行图
     * @return 没有发现环时返回true
     */
    @Override
    public boolean check(TaskDAG workflowTaskGraph) {
        return hasLoop(workflowTaskGraph.getRootNode());
    }

    /**
     * Returns false, and records the node and message, as soon as some node lists itself as its
     * own child. Recursion depth grows with the depth of the graph.
     */
    private boolean hasLoop(TaskNode parent) {
        for (TaskNode child : parent.getChildren()) {
            if (child == parent) {
                failedNode = parent;
                failedMessage = MessageFormat.format("There is a loop at the node where id is {0}.", parent.getWorkflowItem()
                        .getId());
                logger.error(failedMessage);
                return false;
            } else {
                if (!hasLoop(child)) {
                    return false;
                }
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
