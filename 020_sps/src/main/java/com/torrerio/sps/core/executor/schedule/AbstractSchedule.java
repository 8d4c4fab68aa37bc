/*
 * Gives a schedulable task a registry of before-running and after-running listeners, with
 * protected fire methods that subclasses call around a run. Both listener kinds share one
 * EventListenerList and are kept apart by their class key.
 */
package com.torrerio.sps.core.executor.schedule;

import java.util.Arrays;

import javax.swing.event.EventListenerList;

/**
 * @className: AbstractSchedule
 * @description: 抽象执行调度
 */
public abstract class AbstractSchedule implements ISchedulable {
    /**
     * Holds both listener kinds in one list, tagged by listener class. Adding the same listener
     * twice stores it twice, so it is notified twice.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * 注册执行前的监听器
     *
     * @param beforeRunningListener 执行前的监听器
     */
    @Override
    public void addBeforeRunningListener(BeforeRunningListener beforeRunningListener) {
        // EventListenerList ignores a null listener, so nothing is stored for null.
        listenerList.add(BeforeRunningListener.class, beforeRunningListener);
    }

    /**
     * 移除执行前的监听器
     *
     * @param beforeRunningListener 执行前的监听器
     */
    @Override
    public void removeBeforeRunningListener(BeforeRunningListener beforeRunningListener) {
        listenerList.remove(BeforeRunningListener.class, beforeRunningListener);
    }

    /**
     * 触发执行前的监听器
     *
     * @param e 执行前的事件对象
     */
    protected void fireBeforeRunningListener(final BeforeRunningEvent e) {
        // getListeners returns a snapshot array in registration order, so listeners added or
        // removed while firing do not affect this pass. A listener that throws stops the remaining
        // ones.
        Arrays.stream(listenerList.getListeners(BeforeRunningListener.class)).forEach(listener -> listener.running(e));
    }


    /**
     * 注册执行完成的监听器
     *
     * @param afterRunningListener 执行完成的监听器
     */
    @Override
    public void addAfterRunningListener(AfterRunningListener afterRunningListener) {
        listenerList.add(AfterRunningListener.class, afterRunningListener);
    }

    /**
     * 移除执行完成的监听器
     *
     * @param afterRunningListener 执行完成的监听器
     */
    @Override
    public void removeAfterRunningListener(AfterRunningListener afterRunningListener) {
        listenerList.remove(AfterRunningListener.class, afterRunningListener);
    }


    /**
     * 触发执行完成的监听器
     *
     * @param e 执行完成的事件对象
     */
    protected void fireAfterRunningListener(final AfterRunningEvent e) {
        // Same snapshot rule as the before-running fire. GPATaskScheduleManager relies on this
        // event to free a running slot and schedule again.
        Arrays.stream(listenerList.getListeners(AfterRunningListener.class)).forEach(listener -> listener.running(e));
    }
}
