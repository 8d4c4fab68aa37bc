package com.torrerio.sps.executionplan;

import com.torrerio.sps.core.IPropertyDescription;
import com.torrerio.sps.core.IPropertyDescriptionSupport;
import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * 执行计划的触发机制接口类
 */
public interface ITrigger extends IPropertyDescriptionSupport<IPropertyDescription> {

    /**
     * 设置triggerID
     *
     * @param triggerId 触发器id
     */
    void setID(String triggerId);

    /**
     * 获取触发器id
     *
     * @return 触发器id
     */
    String getID();

    /**
     * 获取令牌类型
     *
     * @return 令牌类型
     */
    String getType();

    String getTitle();

    /**
     * 设置令牌状态
     *
     * @param enable true-启动, false-关闭
     */
    void setEnable(boolean enable);

    /**
     * attach至指定的执行计划
     *
     * @param executionPlan 执行计划
     */
    void setExecutionPlan(IExecutionPlan executionPlan);

    /**
     * 获取指定的执行计划
     *
     * @return 执行计划
     */
    IExecutionPlan getExecutionPlan();

    /**
     * 触发执行Plan，用于手动执行
     */
    void execute();

    /**
     * 停止触发器
     *
     * @return 是否停止成功
     */
    boolean stop();

    /**
     * 启动触发器
     *
     * @return 是否启动成功
     */
    boolean start();
    
    /**
     * 获取触发器状态
     *
     * @return true-启动, false-关闭
     */
    boolean getEnable();

    /**
     * 设置工作流执行前函数
     *
     * @param beforeExecuteFunc 执行前函数
     */
    void setBeforeExecuteFunc(BiFunction<ITrigger, IWorkflow, IWorkflow> beforeExecuteFunc);

    /**
     * 设置工作流执行后函数
     *
     * @param afterExecuteFunc 执行后函数
     */
    void setAfterExecuteFunc(Consumer<IExecutionInstance> afterExecuteFunc);

    /**
     * 获取工作流执行前函数
     *
     * @return 获取工作流执行前函数
     */
    BiFunction<ITrigger, IWorkflow, IWorkflow> getBeforeExecuteFunc();

    /**
     * 获取工作流执行后函数
     *
     * @return 获取工作流执行后函数
     */
    Consumer<IExecutionInstance> getAfterExecuteFunc();
}
