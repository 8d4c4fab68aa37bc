/*
 * Picks the ready waiting task whose group has the highest priority, as long as it fits under the
 * configured concurrency limit. It returns null when no ready task fits.
 */
package com.torrerio.sps.core.executor.schedule;

import cn.hutool.core.stream.StreamUtil;

import com.torrerio.sps.config.GPAConfigManager;

/**
 * @className: PrioritySchedulingStrategy
 * @description: 基于优先级的调度策略
 */
public class PrioritySchedulingStrategy implements ISchedulingStrategy {
    public static final String STRATEGY_NAME = "PRIORITY";

    @Override
    public ISchedulable scheduling(ScheduleContext context) {
        int maxConcurrency = GPAConfigManager.getInstance().getExecutionConfiguration().getMaxConcurrencyNumber();
        return StreamUtil.of(context.getWaiting()).filter(ISchedulable::isReady)
                //倒序
                .sorted((o1, o2) -> o2.getSchedulableGroup().getPriority() - o1.getSchedulableGroup().getPriority())
                .filter(schedulable -> maxConcurrency <= 0 || (context.getRunning().size() + schedulable.getMinConcurrency() <= maxConcurrency))
                .findFirst().orElse(null);
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }
}
