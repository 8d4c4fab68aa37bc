/*
 * Hooks that an execution can call around a whole run and around each workflow item: before,
 * after, and a fast post-run hook. Each hook is paired with a WithNoException wrapper. The wrapper
 * calls the hook and logs any Throwable, including Errors, under the implementing class's logger,
 * so one failing plugin does not stop the caller. Implementations override the plain hooks, which
 * do nothing by default, and callers use the wrappers.
 */
package com.torrerio.sps.core.executor.extension;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.workflow.IWorkflowItem;

/**
 * ExecutePlugin执行插件扩展
 */
public interface IExecutePlugin {

    /**
     * 工作流准备
     *
     * @param runtimeExecutionInstance ExecutionInstance
     */
    default void preHandleWithNoException(IRuntimeExecutionInstance runtimeExecutionInstance) {
        // Catches Throwable, not just Exception, so even an Error thrown by a plugin is only
        // logged.
        try {
            preHandle(runtimeExecutionInstance);
        } catch (Throwable e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
    }

    /**
     * No-op by default, so a plugin overrides only the hooks it needs.
     */
    default void preHandle(IRuntimeExecutionInstance runtimeExecutionInstance) {
    }

    /**
     * excute执行之后
     *
     * @param runtimeExecutionInstance
     */
    default void postHandleWithNoException(IRuntimeExecutionInstance runtimeExecutionInstance) {
        try {
            postHandle(runtimeExecutionInstance);
        } catch (Throwable e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
    }

    default void postHandle(IRuntimeExecutionInstance runtimeExecutionInstance) {
    }

    /**
     * This wrapper calls fastPostHandler, whose name ends in "Handler"; a plugin that overrides a
     * method named fastPostHandle is never called through it.
     */
    default void fastPostHandleWithNoException(IRuntimeExecutionInstance runtimeExecutionInstance) {
        try {
            fastPostHandler(runtimeExecutionInstance);
        } catch (Throwable e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
    }

    default void fastPostHandler(IRuntimeExecutionInstance runtimeExecutionInstance) {
    }


    /**
     * A per-item overload: the same wrapping, for the workflow item that is about to run.
     */
    default void preHandleWithNoException(IRuntimeExecutionInstance runtimeExecutionInstance, IWorkflowItem workflowItem) {
        try {
            preHandle(runtimeExecutionInstance, workflowItem);
        } catch (Throwable e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
    }

    default void preHandle(IRuntimeExecutionInstance runtimeExecutionInstance, IWorkflowItem workflowItem) {
    }

    /**
     * The per-item post hook; errors are logged in the same way, so the remaining items still run.
     */
    default void postHandleWithNoException(IRuntimeExecutionInstance runtimeExecutionInstance, IWorkflowItem workflowItem) {
        try {
            postHandle(runtimeExecutionInstance, workflowItem);
        } catch (Throwable e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
    }

    default void postHandle(IRuntimeExecutionInstance runtimeExecutionInstance, IWorkflowItem workflowItem) {

    }

}
