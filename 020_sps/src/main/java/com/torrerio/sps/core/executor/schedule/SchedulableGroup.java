package com.torrerio.sps.core.executor.schedule;

import java.util.List;

/**
 * @className: SchedulableGroup
 * @description: 可调度分组
 */
public interface SchedulableGroup {
    /**
     * 最大并发数；指的是当前分组任务的最大并发数，当前分组中并发最大的任务，例如并行流程中的每个子流程中的完整过程最大的是哪个子流程。
     *
     * @return 最大并发数
     */
    int getMaxConcurrency();

    /**
     * 获取当前是否有待执行的任务。
     *
     * @return 是否有待执行的任务
     */
    boolean hasNext();

    /**
     * 优先级，数字越大，优先级越高
     *
     * @return 优先级
     */
    default int getPriority() {
        // All groups share this priority unless overridden.
        return Priorities.NORMAL;
    }

    /**
     * 提交可调度任务
     *
     * @param schedule 可调度任务
     */
    default void submit(ISchedulable schedule) {
        // Goes through the singleton manager, which tries to schedule immediately after the task
        // is queued.
        GPATaskScheduleManager.getInstance().submit(schedule);
    }

    /**
     * 获取待钓度的任务列表
     *
     * @return 待调度的任务列表
     */
    default List<ISchedulable> getWaitingList() {
        // The manager matches tasks to this group with Objects.equals.
        return GPATaskScheduleManager.getInstance().getWaitingList(this);
    }

    /**
     * 获取正在执行中的任务列表
     *
     * @return 正在执行中的任务列表
     */
    default List<ISchedulable> getRunningList() {
        return GPATaskScheduleManager.getInstance().getRunningList(this);
    }
}
