package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.concurrent.ExecutorCompletionService;

/**
 * <pre>
 *  任务节点定义
 * </pre>
 *
 * @see TaskDAG 任务节点组成的执行流结构
 */
public interface TaskNode {

    /**
     * 获取绑定的工作流节点
     *
     * @return 工作流节点
     */
    IWorkflowItem getWorkflowItem();

    /**
     * 添加父节点
     *
     * @param parent     任务节点
     * @param edgeFilter 输入边过滤器
     */
    void addParent(TaskNode parent, NodeEdgeFilter edgeFilter);

    /**
     * 添加子节点
     *
     * @param child 任务节点
     */
    void addChild(TaskNode child);


    /**
     * 获取父节点列表
     *
     * @return 父节点列表
     */
    TaskNode[] getParents();


    /**
     * 获取父节点与子节点之前的边过滤器
     *
     * @param parentNode 父节点
     * @return 过滤器
     */
    NodeEdgeFilter getParentEdgeFilter(TaskNode parentNode);

    /**
     * 获取子节点列表
     *
     * @return 子节点列表
     */
    TaskNode[] getChildren();

    /**
     * 执行任务
     */
    TaskResult call();


    /**
     * 获取CompletionService
     *
     * @return ExecutorCompletionService
     */
    ExecutorCompletionService<TaskResult> getCompletionService();

    /**
     * 设置CompletionService
     *
     * @param completionService CompletionService
     */
    void setCompletionService(ExecutorCompletionService<TaskResult> completionService);

    /**
     * 取消任务
     */
    default void cancel() {
    }

    /**
     * 设置任务执行结果
     *
     * @param taskResult 任务结果
     */
    void setTaskResult(TaskResult taskResult);

    /**
     * 获取任务执行结果
     *
     * @return 任务结果
     */
    TaskResult getTaskResult();

    /**
     * 清空任务中的所有信息
     */
    void clear();

}
