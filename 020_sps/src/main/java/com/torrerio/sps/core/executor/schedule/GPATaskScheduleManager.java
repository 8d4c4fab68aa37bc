/*
 * Acts as a process-wide singleton that owns the waiting and running task lists and the set of
 * groups those tasks belong to. submit queues a task and calls invokeScheduling. That call builds
 * a ScheduleContext, lets the configured strategy choose at most one task, moves it from waiting
 * to running and starts it. It then calls itself again until the strategy returns null or the
 * limit is reached. Each started task carries an after-running listener that removes it from the
 * running list, prunes finished groups and schedules again, so completions drive the queue
 * forward.
 */
package com.torrerio.sps.core.executor.schedule;

import cn.hutool.core.collection.ConcurrentHashSet;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.config.GPAConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * @className: GPATaskScheduleManager
 * @description: GPA任务调度管理器
 */
public class GPATaskScheduleManager {
    private static volatile GPATaskScheduleManager instance;
    /**
     * Each group appears once however many of its tasks are submitted. Groups whose hasNext is
     * false are pruned before each scheduling pass.
     */
    private final Set<SchedulableGroup> groups;
    /**
     * Keeps submission order, which FIFOSchedulingStrategy depends on. The lists are synchronized
     * because completion listeners can touch them from other threads.
     */
    private final List<ISchedulable> waitingTasks;
    private final List<ISchedulable> runningTasks;
    private final ISchedulingStrategy strategy;

    /**
     * 私有化构造函数，避免单实例以外的实例化
     *
     * @param strategy 调度策略
     */
    private GPATaskScheduleManager(ISchedulingStrategy strategy) {
        this.strategy = strategy;
        groups = new ConcurrentHashSet<>();
        waitingTasks = Collections.synchronizedList(new LinkedList<>());
        runningTasks = Collections.synchronizedList(new LinkedList<>());
    }

    /**
     * 提交待调度任务
     *
     * @param task 待调度任务
     */
    public synchronized void submit(ISchedulable task) {
        groups.add(task.getSchedulableGroup());
        waitingTasks.add(task);
        //每次提交完待调度任务以后，需要调用调度
        invokeScheduling();
    }

    /**
     * 触发调度
     */
    public synchronized void invokeScheduling() {
        int maxConcurrency = GPAConfigManager.getInstance().getExecutionConfiguration().getMaxConcurrencyNumber();
        //如果已经达到最大并发数，则跳过调度
        if (maxConcurrency > 0 && runningTasks.size() >= maxConcurrency) {
            return;
        }

        //移除已执行完的组
        removeFinishedGroups();
        //开始调度，并将调度上下文作为参数传递到调度策略
        ISchedulable schedulable = strategy.scheduling(new ScheduleContext(new ArrayList<>(groups), waitingTasks, runningTasks));
        if (schedulable != null) {
            // Each call starts one task and then schedules again, so every free slot is filled.
            waitingTasks.remove(schedulable);
            runningTasks.add(schedulable);
            //每当任务执行完时，需要将完成的任务从正在执行中移除，并继续触发调度
            schedulable.addAfterRunningListener(e -> {
                // Completion may happen on another thread. Locking on the manager keeps this
                // removal from interleaving with a scheduling pass.
                synchronized (this) {
                    runningTasks.remove(schedulable);
                }
                removeFinishedGroups();
                invokeScheduling();
            });
            schedulable.schedule();
            invokeScheduling();
        }
    }

    /**
     * 根据可调度分组，获取待调度列表
     *
     * @param group 可调度分组
     * @return 待调度列表
     */
    public synchronized List<ISchedulable> getWaitingList(SchedulableGroup group) {
        // Matches by Objects.equals, so the group's own equals decides membership.
        return waitingTasks.stream()
                .filter(schedulable -> Objects.equals(group, schedulable.getSchedulableGroup()))
                .collect(Collectors.toList());
    }

    /**
     * 根据可调度分组，获取正在执行的任务列表
     *
     * @param group 可调度分组
     * @return 正在执行的任务列表
     */
    public synchronized List<ISchedulable> getRunningList(SchedulableGroup group) {
        return runningTasks.stream()
                .filter(schedulable -> Objects.equals(group, schedulable.getSchedulableGroup()))
                .collect(Collectors.toList());
    }

    /**
     * 取消指定可调度分组的执行
     *
     * @param group 可调度分组
     */
    public synchronized void cancel(SchedulableGroup group) {
        try {
            //取消待调度任务
            List<ISchedulable> waitingTasks = group.getWaitingList();
            // group.getWaitingList calls back into this manager. Because the monitor is reentrant,
            // this is allowed under the same lock.
            waitingTasks.forEach(ISchedulable::cancel);
            this.waitingTasks.removeAll(waitingTasks);

            //取消正在执行中的任务
            group.getRunningList().forEach(ISchedulable::cancel);
            //移除当前任务组
            groups.remove(group);
        } catch (Exception e) {
            // An exception is logged and swallowed. Steps after the failing one are skipped, for
            // example the group removal.
            LoggerUtils.getLogger(GPATaskScheduleManager.class).error(e.getMessage(), e);
        }
    }

    /**
     * 移除已完成的可调度分组
     */
    private void removeFinishedGroups() {
        // Collecting into a list first avoids changing the set while its stream is being read.
        groups.stream().filter(group -> !group.hasNext()).collect(Collectors.toList()).forEach(groups::remove);
    }


    /**
     * 获取单实例
     *
     * @return 单实例
     */
    public static GPATaskScheduleManager getInstance() {
        if (instance == null) {
            synchronized (GPATaskScheduleManager.class) {
                // This second null check under the class lock, with the volatile field, ensures
                // only one instance is built.
                if (instance == null) {
                    instance = new GPATaskScheduleManager(createDefaultStrategy());
                }
            }
        }
        return instance;
    }

    /**
     * 创建默认的调度策略
     *
     * @return 默认调度策略
     */
    private static ISchedulingStrategy createDefaultStrategy() {
        // The strategy is chosen once, from the configured name, when the singleton is first
        // created.
        return SchedulingStrategyManager.getInstance().getSchedulingStrategy(GPAConfigManager.getInstance().getExecutionConfiguration().getGpaSchedulingStrategy());
    }
}
