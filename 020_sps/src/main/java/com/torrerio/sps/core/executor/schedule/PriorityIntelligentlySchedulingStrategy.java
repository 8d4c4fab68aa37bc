/*
 * Works like priority scheduling but reserves capacity for groups ranked higher than the
 * candidate. It takes ready tasks, highest group priority first, and returns the first whose start
 * would still leave room for every higher-priority group to reach its maximum concurrency.
 */
package com.torrerio.sps.core.executor.schedule;

import cn.hutool.core.stream.StreamUtil;

import com.torrerio.sps.config.GPAConfigManager;

/**
 * @className: PriorityIntelligentlySchedulingStrategy
 * @description: 基于智能优先级的调度策略。与基于优先级的调度策略类似，但是会根据待执行任务的依赖关系进行调度，例如一个高优先级的任务有依赖A，
 *               依赖A的并发为2，而系统的最大并发为3，那么同时调度一个低优先级的任务A-1，那么可以保证当前有3个任务在执行中，有任务执行完以后
 *               又可以调度高优先级的任务A的第一个依赖项A-1，
 */
public class PriorityIntelligentlySchedulingStrategy implements ISchedulingStrategy {
    public static final String STRATEGY_NAME = "PRIORITY_INTELLIGENTLY";

    @Override
    public ISchedulable scheduling(ScheduleContext context) {
        return StreamUtil.of(context.getWaiting()).filter(ISchedulable::isReady)
                //倒序
                .sorted((o1, o2) -> o2.getSchedulableGroup().getPriority() - o1.getSchedulableGroup().getPriority())
                .filter(schedulable -> canSchedule(context, schedulable))
                .findFirst().orElse(null);
    }

    /**
     * 通过反向分析策略，保证智能调度当前调度。
     *
     * @param context     调动上下文与当前待调动对象
     * @param schedulable 待调动对象
     * @return 是否可以调度
     */
    private static boolean canSchedule(ScheduleContext context, ISchedulable schedulable) {
        int priority = schedulable.getSchedulableGroup().getPriority();
        // This sums the remaining capacity of strictly higher groups. For example, one higher
        // group with maximum concurrency 2 and nothing running reserves 2.
        int concurrency = StreamUtil.of(context.getScheduleGroups()).filter(group -> group.getPriority() > priority)
                .mapToInt(group -> group.getMaxConcurrency() - context.getGroupRunningCount(group))
                .sum();
        int maxConcurrency = GPAConfigManager.getInstance().getExecutionConfiguration().getMaxConcurrencyNumber();
        // For example, with a limit of 3, 1 running, minimum concurrency 1 and 2 reserved, the
        // total is 4, which is more than 3, so the task is rejected. A task in the top group
        // reserves 0.
        if (!(maxConcurrency > 0 && (context.getRunning().size() + schedulable.getMinConcurrency() + concurrency) > maxConcurrency)) {
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }
}
