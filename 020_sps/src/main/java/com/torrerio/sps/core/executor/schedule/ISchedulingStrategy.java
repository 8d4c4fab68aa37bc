package com.torrerio.sps.core.executor.schedule;

/**
 * @className: ISchedulingStrategy
 * @description: 调度策略规范
 */
public interface ISchedulingStrategy {
    /**
     * 对待调度的任务进行调度，选择出可以进行调度的任务
     * @param context 调度上下文
     * @return 需要被执行的任务
     */
    ISchedulable scheduling(ScheduleContext context);

    /**
     * SchedulingStrategyManager upper-cases this name as the lookup key for strategies found
     * through SPI.
     */
    default String getName(){
        return getClass().getName();
    }
}
