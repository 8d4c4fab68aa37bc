/*
 * Passes a snapshot of groups, waiting tasks and running tasks into a strategy's scheduling call.
 */
package com.torrerio.sps.core.executor.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: ScheduleContext
 * @description: 调度上下文
 */
public class ScheduleContext {
    private final List<SchedulableGroup> scheduleGroups;
    private final List<ISchedulable> waiting;
    private final List<ISchedulable> running;

    /**
     * 调度上下文
     *
     * @param scheduleGroups 可调度分组列表
     * @param waiting 待调度任务列表
     * @param running 正在执行中的任务列表
     */
    public ScheduleContext(List<SchedulableGroup> scheduleGroups, List<ISchedulable> waiting, List<ISchedulable> running) {
        // A null list becomes an empty one, so getters never return null.
        this.scheduleGroups = scheduleGroups == null ? new ArrayList<>() : scheduleGroups;
        this.waiting = waiting == null ? new ArrayList<>() : waiting;
        this.running = running == null ? new ArrayList<>() : running;
    }

    public List<SchedulableGroup> getScheduleGroups() {
        // Each getter returns a new copy per call, so callers may modify the copy freely. Repeated
        // calls inside a loop copy every time.
        return new ArrayList<>(scheduleGroups);
    }

    /**
     * 获取待调度任务列表，获取的是浅拷贝
     *
     * @return 获取待调度任务列表
     */
    public List<ISchedulable> getWaiting() {
        return new ArrayList<>(waiting);
    }

    /**
     * 获取正在执行的任务列表，获取的是浅拷贝
     *
     * @return 获取正在执行的任务列表
     */
    public List<ISchedulable> getRunning() {
        return new ArrayList<>(running);
    }

    /**
     * 获取当前分组正在运行的个数
     *
     * @param group 可调度分组
     * @return 正在运行的个数
     */
    public int getGroupRunningCount(SchedulableGroup group) {
        // Compares groups by identity, not equals, unlike the manager's list filters.
        return (int) getRunning().stream().filter(schedulable -> schedulable.getSchedulableGroup() == group).count();
    }
}
