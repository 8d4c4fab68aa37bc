package com.torrerio.sps.core.executor;

import cn.hutool.core.util.IdUtil;

import com.torrerio.sps.core.events.WorkflowItemStatusChangedListener;
import com.torrerio.sps.core.events.WorkflowRunningListener;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

/**
 * Each overload without an ID generates a fresh hutool simple UUID (32 hex characters, no hyphens)
 * as the execution ID.
 */
public interface IWorkflowExecutor {

    /**
     * 获取执行程序绑定的工作流
     *
     * @return 工作流
     */
    IWorkflow getWorkflow();

    /**
     * 重置执行程序
     */
    void reset();

    /**
     * 创建一个工作流执行实例
     *
     * @return 工作流执行实例
     */
    default IRuntimeExecutionInstance createInstance() {
        // Null by default. forceExecute, executeFrom and executeTo then fall back to their
        // ID-based overloads.
        return null;
    }

    /**
     * 执行工作流
     *
     * @return 工作流是否执行成功
     */
    default boolean execute() {
        // Never goes through createInstance; it always uses the ID-based overload.
        return execute(IdUtil.fastSimpleUUID());
    }

    /**
     * 执行工作流
     *
     * @return 工作流是否执行成功
     */
    boolean execute(String executeID);

    /**
     * 执行工作流到指定的节点输出
     *
     * @param toItem 工作流节点
     * @return 工作流是否执行成功
     * @deprecated 使用 {@link IWorkflowExecutor#executeTo(IWorkflowItem...)} 代替
     */
    @Deprecated
    default boolean execute(IWorkflowItem[] toItem) {
        // Forwards to executeTo, so the array is treated as target items.
        return this.executeTo(toItem);
    }

    /**
     * 执行工作流到指定的节点输出
     *
     * @param toItem 工作流节点
     * @return 工作流是否执行成功
     * @deprecated 使用 {@link IWorkflowExecutor#executeTo(String, IWorkflowItem...)} 代替
     */
    @Deprecated
    default boolean execute(String executeID, IWorkflowItem[] toItem) {
        return this.executeTo(executeID, toItem);
    }


    /**
     * 强制执行工作流，当用户调用该方法，不考虑数据是否变化，程序会强制执行整个工作流;
     *
     * @return 工作流是否执行成功
     */
    default boolean forceExecute() {
        // Prefers a runtime instance when the implementation supplies one. Otherwise a new random
        // ID is used.
        IRuntimeExecutionInstance executableInstance = createInstance();
        if (executableInstance == null) {
            return forceExecute(IdUtil.fastSimpleUUID());
        }
        return executableInstance.forceExecute();
    }

    /**
     * 强制执行工作流，当用户调用该方法，不考虑数据是否变化，程序会强制执行整个工作流;
     *
     * @return 工作流是否执行成功
     */
    boolean forceExecute(String executeID);

    /**
     * 执行下游处理节点（包括下游处理节点的输入节点，形成类似于前中后向结构的子工作流。）
     *
     * @param toItem 工作流节点
     * @return 工作流是否执行成功
     */
    default boolean executeFrom(IWorkflowItem... toItem) {
        // The argument is passed to from() as the starting items, despite its name.
        IRuntimeExecutionInstance executableInstance = createInstance();
        if (executableInstance == null) {
            return executeFrom(IdUtil.fastSimpleUUID(), toItem);
        }
        return executableInstance.from(toItem).execute();
    }

    /**
     * 执行下游处理节点（包括下游处理节点的输入节点，形成类似于前中后向结构的子工作流。）
     *
     * @param toItem 工作流节点
     * @return 工作流是否执行成功
     */
    boolean executeFrom(String executeID, IWorkflowItem... toItem);

    /**
     * 执行上游处理程序（通常是获取当前输入节点的数据获取和转化逻辑）
     *
     * @param toItem 工作流节点
     * @return 工作流是否执行成功
     */
    default boolean executeTo(IWorkflowItem... toItem) {
        // The argument is passed to to() as the end items.
        IRuntimeExecutionInstance executableInstance = createInstance();
        if (executableInstance == null) {
            return executeTo(IdUtil.fastSimpleUUID(), toItem);
        }
        return executableInstance.to(toItem).execute();
    }

    /**
     * 执行上游处理程序（通常是获取当前输入节点的数据获取和转化逻辑）
     *
     * @param toItem 工作流节点
     * @return 工作流是否执行成功
     */
    boolean executeTo(String executeID, IWorkflowItem... toItem);


    IWorkflowHistory getHistory();

    /**
     * 获取当前工作流的组织结构
     */
    TaskDAG getTaskDAG();

    /**
     * 获取当前工作流的任务状态管理器
     */
    default TaskStatusManager getTaskManager() {
        // Null by default; callers must handle a missing manager.
        return null;
    }


    /**
     * 注册检验输入节点合法性的策略
     *
     * @param strategyType 策略类型
     */
    void registerCheckStrategy(Class<? extends CheckStrategy> strategyType);


    /**
     * 添加监听器
     *
     * @param listener 监听器
     */
    void addWorkflowRunningListener(WorkflowRunningListener listener);

    /**
     * 移除监听器
     *
     * @param listener 监听器
     */
    void removeWorkflowRunningListener(WorkflowRunningListener listener);

    /**
     * 添加监听器
     *
     * @param item     工作流节点
     * @param listener 监听器
     */
    void addWorkflowItemStatusChangedListener(IWorkflowItem item, WorkflowItemStatusChangedListener listener);

    /**
     * 移除监听器
     *
     * @param item     工作流节点
     * @param listener 监听器
     */
    void removeWorkflowItemStatusChangedListener(IWorkflowItem item, WorkflowItemStatusChangedListener listener);


    /**
     * 释放当前的执行程序
     */
    void close();

    /**
     * 结束本次执行
     */
    void cancel();

}
