/*
 * Result recorded when a task ended with an ExecutionInterruptedException. The constructor follows
 * nested ExecutionInterruptedException origins down to the innermost one and records that origin
 * as the reported throwable. The message and stack-trace getters join one text block per recorded
 * throwable, separated by line separators.
 */
package com.torrerio.sps.core.executor;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 异步任务执行异常状态
 */
public class TaskException extends TaskResult {

    private ExecutionInterruptedException exception;

    private List<Throwable> throwables = new ArrayList<>();

    public TaskException(TaskNode taskNode, ExecutionInterruptedException exception) {
        super(taskNode);
        // The field keeps the outermost exception; only the local variable is unwrapped. So
        // getException and getExceptions can refer to different levels of the chain.
        this.exception = exception;
        while (exception.getOriginException() instanceof ExecutionInterruptedException) {
            exception = (ExecutionInterruptedException) exception.getOriginException();
        }
        // The recorded origin can be null, and the text getters then print "null" for it.
        throwables.add(exception.getOriginException());
    }

    @Override
    public int getStatus() {
        return TaskResult.EXCEPTION;
    }

    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        for (Throwable t : throwables) {
            if (sb.length() > 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(getThrowableMessage(t));
        }
        return sb.toString();
    }

    public String getMessageWithStacktrace() {
        StringBuilder sb = new StringBuilder();
        for (Throwable t : throwables) {
            if (sb.length() > 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(getThrowableMessage(t));
            sb.append(System.lineSeparator());
            // Each entry shows the message, a line break, and then the full untruncated stack
            // trace.
            sb.append(t == null ? null : ExceptionUtil.stacktraceToString(t, Integer.MAX_VALUE));
        }
        return sb.toString();
    }

    public String getStacktrace() {
        StringBuilder sb = new StringBuilder();
        for (Throwable t : throwables) {
            if (sb.length() > 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(t == null ? null : ExceptionUtil.stacktraceToString(t, Integer.MAX_VALUE));
        }
        return sb.toString();
    }

    private String getThrowableMessage(Throwable t) {
        if (t == null) {
            return null;
        }
        // Reflective calls wrap the real error. An InvocationTargetException with an empty message
        // reports its cause's message instead.
        if (t instanceof InvocationTargetException && StringUtils.isNullOrEmpty(t.getMessage())) {
            return ExceptionUtil.getMessage(t.getCause());
        }

        return ExceptionUtil.getMessage(t);
    }

    /**
     * Callers get a read-only view of the list.
     */
    public List<Throwable> getExceptions() {
        return Collections.unmodifiableList(throwables);
    }

    public ExecutionInterruptedException getException() {
        return exception;
    }

}
