package com.torrerio.sps.core.executor.schedule;

/**
 * @className: ISchedulable
 * @description: 可调度接口规范
 */
public interface ISchedulable {

    /**
     * 当前一个任务可被调度的条件是当前任务的依赖项是否都已经全部执行完，执行完毕后调用其父节点的countDown方法。
     * 父节点countDown后，父节点的DownCount就会-1，直到父节点的DownCount减为0，代表着这个父节点的依赖项已经全部执行完毕，可以点亮调度的灯。
     * @return 返回是否可调度
     */
    boolean isReady();

    /**
     * 注册执行前的监听器
     *
     * @param beforeRunningListener 执行前的监听器
     */
    void addBeforeRunningListener(BeforeRunningListener beforeRunningListener);

    /**
     * 移除执行前的监听器
     *
     * @param beforeRunningListener 执行前的监听器
     */
    void removeBeforeRunningListener(BeforeRunningListener beforeRunningListener);

    /**
     * 注册执行完成的监听器
     *
     * @param afterRunningListener 执行完成的监听器
     */
    void addAfterRunningListener(AfterRunningListener afterRunningListener);

    /**
     * 移除执行完成的监听器
     *
     * @param afterRunningListener 执行完成的监听器
     */
    void removeAfterRunningListener(AfterRunningListener afterRunningListener);

    /**
     * 开始调度
     */
    void schedule();


    /**
     * 最小并发，能影响调度中最大并发的计算，指的是没有完成的最小调度任务数量。
     * 默认为1，实现类需要自己进行业务分析进行实现，例如工作流的最小并发指的是，没有完成的所有子任务中有依赖的最大子任务数
     *
     * @return 最小并发
     */
    default int getMinConcurrency() {
        // Strategies add this to the running count and compare with the configured maximum. With
        // 1, a task fits while fewer than maximum are running, e.g. 3 running, max 4.
        return 1;
    }

    /**
     * 取消执行
     */
    default void cancel() {
    }

    /**
     * 可调度分组
     *
     * @return 可调度分组
     */
    SchedulableGroup getSchedulableGroup();
}
