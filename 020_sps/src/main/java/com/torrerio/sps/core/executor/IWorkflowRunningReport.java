package com.torrerio.sps.core.executor;

/**
 * 工作流程运行报告
 */
public interface IWorkflowRunningReport {

    /**
     * 获取当前工作流程运行的进度
     *
     * @return 当前工作流程运行的进度
     */
    int getProgress();

    /**
     * 获取工作流程总的任务数
     *
     * @return 工作流程总的任务数
     */
    int getTotalCount();

    /**
     * 获取工作流程完成的任务数
     *
     * @return 工作流程完成的任务数
     */
    int getFinishedCount();

    /**
     * 获取工作流程运行开始的时间
     *
     * @return 工作流程运行开始的时间
     */
    String getStartTime();

    /**
     * 获取工作流程运行完成的时间
     *
     * @return 工作流程运行完成的时间
     */
    String getFinishedTime();

}
