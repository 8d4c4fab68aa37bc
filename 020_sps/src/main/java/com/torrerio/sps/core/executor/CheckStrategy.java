package com.torrerio.sps.core.executor;

/**
 * description：验证描述Workflow模型的任务有向图（DAG）的可执行性
 */
public interface CheckStrategy {

    /**
     * 检查有向任务图的可执行性。
     *
     * @param workflowTaskGraph 任务执行图
     * @return 检查是否通过
     */
    boolean check(TaskDAG workflowTaskGraph);

    /**
     * 获取验证失败结点
     *
     * @return 验证失败结点
     */
    TaskNode getFailedNode();

    /**
     * 获取验证失败信息
     *
     * @return 验证失败信息
     */
    String getFailedMessage();
}
