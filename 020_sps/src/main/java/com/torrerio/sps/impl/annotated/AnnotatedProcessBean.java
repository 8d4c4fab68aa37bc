/*
 * Base class for beans that implement a process. Subclasses supply the environment type and the
 * i18n function and define the annotated output method. AnnotatedProcess wraps an instance,
 * installs the listener and environment through the package-private setters, and calls
 * beforeExecute before each run.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.sps.core.history.IHistoryHelper;
import com.torrerio.sps.core.parameters.IParameters;
import com.torrerio.sps.core.parameters.impls.ParametersImpl;
import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.function.Function;

/**
 * AnnotatedProcessBean
 * 创建自定义流程的抽象类
 *
 */
public abstract class AnnotatedProcessBean {
    private IEnvironment environment;
    private AnnotatedRunningListener listener;

    private ErrorInfo errorInfo;
    /**
     * Starts as a HistoryHelperImpl built with no history and is replaced on every beforeExecute
     * call.
     */
    private IHistoryHelper historyHelper = new HistoryHelperImpl();

    /**
     * 获取当前自定义流程所需的运行时环境类型
     *
     * @return 返回运行时环境类型
     */
    public abstract Class<? extends IEnvironment> getEnvironmentType();

    /**
     * @return i18n function
     */
    public abstract Function<String, String> i18nFunction();

    /**
     * create parameters function
     *
     * @return parameters function
     */
    public Function<IProcess, IParameters> parametersCreateFunction() {
        // Default parameter factory. AnnotatedProcess also falls back to ParametersImpl when this
        // method returns null.
        return ParametersImpl::new;
    }

    /**
     * 获取流程的运行时环境
     *
     * @return 返回流程运行时环境参数
     */
    public IEnvironment getEnvironment() {
        return environment;
    }

    /**
     * 设置运行时环境
     *
     * @param environment 流程的运行时环境
     */
    void setEnvironment(IEnvironment environment) {
        this.environment = environment;
    }

    /**
     * 获取流程运行时监听类型
     *
     * @return 返回流程运行时监听类型
     */
    public AnnotatedRunningListener getListener() {
        // Null until an AnnotatedProcess wraps this bean. Events sent to the listener after that
        // become process running events.
        return listener;
    }

    /**
     * 设置流程运行时监听
     *
     * @param listener 流程的运行时监听
     */
    void setListener(AnnotatedRunningListener listener) {
        this.listener = listener;
    }

    /**
     * 在进程执行前的操作
     * 根据当前线程名查找正在运行的流程的历史，并以此创建新的历史辅助对象
     */
    public void beforeExecute() {
        // The running history is looked up by the current thread's name. This is meaningful only
        // on the thread executing the process, which is where internalInvoke calls it.
        this.historyHelper = new HistoryHelperImpl(ProcessManager.getHistoryManager().tryFindRunningProcessHistory(Thread.currentThread().getName()));
    }

    /**
     * 快速取消流程
     * 默认不做任何处理
     */
    public void fastCancel() {
    }

    /**
     * 获得流程执行时的错误信息
     *
     * @return 返回流程执行时的错误信息
     */
    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * 设置执行过程错误信息
     *
     * @param errorInfo 错误信息
     */
    public void setExecuteMsg(ErrorInfo errorInfo) {
        // The stored value is what AnnotatedProcess.getErrorInfo returns while its own error info
        // is still null.
        this.errorInfo = errorInfo;
    }

    /**
     * 获取历史辅助对象
     *
     * @return 当前的历史辅助对象
     */
    public IHistoryHelper getHistoryHelper() {
        return historyHelper;
    }
}
