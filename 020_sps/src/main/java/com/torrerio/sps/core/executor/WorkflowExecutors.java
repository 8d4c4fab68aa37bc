/*
 * Keeps one cached executor for each workflow in a static map. getOrCreateExecutor returns the
 * cached executor when the requested type matches. Otherwise it closes that executor and builds a
 * new one by reflection, using a constructor that takes the workflow.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.workflow.IWorkflow;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * WorkflowExecutors管理器
 * </p>
 *
 */
public class WorkflowExecutors {
    /**
     * 日志对象
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(WorkflowExecutors.class);

    /**
     * 执行器缓存
     */
    private static final Map<IWorkflow, IWorkflowExecutor> executors = new ConcurrentHashMap<>();

    /**
     * 线程锁
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * 获取指定类型的执行器
     *
     * @param workflow 工作流
     * @param type     执行器类型
     * @return {@link IWorkflowExecutor}
     */
    public static IWorkflowExecutor getOrCreateExecutor(IWorkflow workflow, Class<? extends IWorkflowExecutor> type) {
        // The lock makes check, close and create one atomic step, so two threads cannot both
        // create an executor for the same workflow.
        lock.lock();
        try {
            if (executors.containsKey(workflow)) {
                IWorkflowExecutor executor = executors.get(workflow);
                // A null type accepts whatever executor is cached; otherwise the class must match
                // exactly, and a subclass does not count.
                if (type == null || type.equals(executor.getClass())) {
                    return executor;
                } else {
                    // The old executor is closed and removed before the new one is built. If
                    // building then fails, the workflow has no cached executor and null is
                    // returned.
                    executor.close();
                    executors.remove(workflow);
                }
            }

            IWorkflowExecutor executor = createExecutor(workflow, type);
            if (executor == null) {
                return null;
            }
            executors.put(workflow, executor);
            return executor;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取执行器
     *
     * @param workflow 工作流
     * @return {@link IWorkflowExecutor}
     */
    public static IWorkflowExecutor getOrCreateExecutor(IWorkflow workflow) {
        // Passes DefaultWorkflowExecutor.class rather than null, so a cached executor of any other
        // class is closed and replaced.
        return getOrCreateExecutor(workflow, DefaultWorkflowExecutor.class);
    }


    /**
     * 创建指定类型执行器
     *
     * @param workflow 工作流
     * @param type     执行器类型
     * @return {@link IWorkflowExecutor}
     */
    private static IWorkflowExecutor createExecutor(IWorkflow workflow, Class<? extends IWorkflowExecutor> type) {
        try {
            Class<? extends IWorkflowExecutor> executorType = type != null ? type : DefaultWorkflowExecutor.class;
            // Needs a constructor that takes exactly one IWorkflow parameter. A missing
            // constructor, or an exception thrown inside it, is logged and gives null.
            Constructor<? extends IWorkflowExecutor> constructor = executorType.getDeclaredConstructor(IWorkflow.class);
            IWorkflowExecutor executor = constructor != null ? constructor.newInstance(workflow) : null;
            return executor;
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                 InvocationTargetException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }
}
