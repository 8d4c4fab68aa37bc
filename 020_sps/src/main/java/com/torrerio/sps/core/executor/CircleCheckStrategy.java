package com.torrerio.sps.core.executor;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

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
     * 从根结点开始遍历孩子结点，检查是否有结点经由孩子回到当前路径上的结点。
     *
     * @param workflowTaskGraph 任务执行图
     * @return 没有发现环时返回true
     */
    @Override
    public boolean check(TaskDAG workflowTaskGraph) {
        return hasLoop(workflowTaskGraph.getRootNode());
    }

    /**
     * Returns false, and records the node and message, as soon as some node has a child that is
     * already on the current path from the root. Recursion depth grows with the depth of the graph.
     */
    private boolean hasLoop(TaskNode parent) {
        return hasLoop(parent, Collections.newSetFromMap(new IdentityHashMap<TaskNode, Boolean>()));
    }

    private boolean hasLoop(TaskNode parent, Set<TaskNode> path) {
        path.add(parent);
        for (TaskNode child : parent.getChildren()) {
            if (path.contains(child)) {
                failedNode = parent;
                failedMessage = MessageFormat.format("There is a loop at the node where id is {0}.", parent.getWorkflowItem()
                        .getId());
                logger.error(failedMessage);
                return false;
            } else {
                if (!hasLoop(child, path)) {
                    return false;
                }
            }
        }
        path.remove(parent);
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
