/*
 * Thread-pool scheduler contract for TaskNode work: tasks run inline or are submitted to the
 * completion service. finishedTask takes a finished result together with a callback that it can
 * apply to child nodes.
 */
package com.torrerio.sps.core.executor;

import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * 调度线程池接口
 */
public interface ISchedulerHelper {

    ExecutorCompletionService<TaskResult> getSchedulerCompletionService();

    IWorkflowExecutor getExecutor();

    TaskResult runTask(TaskNode task);

    Future<TaskResult> submitTask(TaskNode task);

    void finishedTask(TaskResult result, Consumer<TaskNode> forEachChildren);

    int getRemainingThreadNum();

}
