/*
 * Runs a task, turns any exception it throws into a null result, and passes that exception to an
 * optional handler.
 */
package com.torrerio.services.util;

import java.util.concurrent.Callable;

/**
 * 调用并捕获异常，异常交给处理器。
 */
public final class CatchExceptionCallUtil {

    public interface ExceptionHandler {
        void handle(Exception e);
    }

    private CatchExceptionCallUtil() {
    }

    /**
     * @return 调用结果；发生异常时为 null。
     */
    public static <T> T call(Callable<T> callable, ExceptionHandler handler) {
        try {
            return callable.call();
        } catch (Exception e) {
            if (handler != null) {
                handler.handle(e);
            }
            // Callers cannot tell this null apart from a task that returned null itself.
            return null;
        }
    }
}
