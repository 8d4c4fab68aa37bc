/*
 * Picks the first waiting task, in submission order, that is ready and fits under the configured
 * concurrency limit. It returns null when no task fits.
 */
package com.torrerio.sps.core.executor.schedule;

import com.torrerio.sps.config.GPAConfigManager;

/**
 * @className: FIFOSchedulingStrategy
 * @description: 基于先进先出的调度策略
 */
public class FIFOSchedulingStrategy implements ISchedulingStrategy {
    public static final String STRATEGY_NAME = "FIFO";

    @Override
    public synchronized ISchedulable scheduling(ScheduleContext context) {
        // A value of zero or below means there is no limit.
        int maxConcurrency = GPAConfigManager.getInstance().getExecutionConfiguration().getMaxConcurrencyNumber();
        for (ISchedulable schedulable : context.getWaiting()) {
            if (schedulable.isReady()) {
                //如果没有设置最大并发，那么直接调度；否则判断当前运行的任务数加上等待中任务下一次执行所的的最小并发能否小于等于最大并发。
                //最小并发指的是当前任务中没有执行的所有子任务中有依赖的最大子任务数
                if (maxConcurrency <= 0 || (context.getRunning().size() + schedulable.getMinConcurrency() <= maxConcurrency)) {
                    return schedulable;
                }
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }
}
