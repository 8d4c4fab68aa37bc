/*
 * Error handler that discards every error passed to it. It keeps no state, so the single shared
 * INSTANCE serves all callers.
 */
package com.torrerio.services.util;

/**
 * 忽略错误的错误处理器。
 */
public final class NullErrorHandler implements DelegatingErrorHandlingCallable.ErrorHandler {

    public static final NullErrorHandler INSTANCE = new NullErrorHandler();

    private NullErrorHandler() {
    }

    @Override
    public void handleError(Throwable e) {
        // 忽略
    }
}
