/*
 * Holds what a running static process method can use: the progress listener and environment set by
 * the process, a cancel hook and an ErrorInfo that the method itself may set, and a history
 * helper.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.sps.core.history.IHistoryHelper;
import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.core.workflow.ProcessManager;

public class AnnotatedStaticMethodProcessContext {

    private AnnotatedRunningListener runningListener;
    private IEnvironment environment;
    /**
     * Set by the method to react to fastCancel; the process resets it to null when execute ends.
     */
    private Runnable fastCancel;
    private ErrorInfo errorInfo;
    /**
     * Resolved once at construction from the current thread's name, so it finds a running history
     * only if the history manager knows one under that thread name.
     */
    private final IHistoryHelper historyHelper = new HistoryHelperImpl(ProcessManager.getHistoryManager().tryFindRunningProcessHistory(Thread.currentThread().getName()));

    public Runnable getFastCancel() {
        return fastCancel;
    }

    public void setFastCancel(Runnable fastCancel) {
        this.fastCancel = fastCancel;
    }

    public AnnotatedRunningListener getAnnotatedRunningListener() {
        return this.runningListener;
    }

    public void setAnnotatedRunningListener(AnnotatedRunningListener annotatedRunningListener) {
        this.runningListener = annotatedRunningListener;
    }

    public IEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(IEnvironment environment) {
        this.environment = environment;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    // 在运行期方法中设置该值可自定义错误信息，从而覆盖注册器提供的默认错误信息。
    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public IHistoryHelper getHistoryHelper() {
        return this.historyHelper;
    }
}
