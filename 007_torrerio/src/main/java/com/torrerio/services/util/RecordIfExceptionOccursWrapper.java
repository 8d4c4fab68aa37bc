/*
 * Error handler that sets a sticky flag and then forwards the error to an optional inner handler;
 * with a null inner handler it only records the error.
 */
package com.torrerio.services.util;

/**
 * 把错误交给被包装的处理器，并记下是否发生过错误。
 */
class RecordIfExceptionOccursWrapper implements DelegatingErrorHandlingCallable.ErrorHandler {

    private final DelegatingErrorHandlingCallable.ErrorHandler errorHandler;

    private volatile boolean errorOccurred = false;

    RecordIfExceptionOccursWrapper(DelegatingErrorHandlingCallable.ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void handleError(Throwable e) {
        // The flag is set before delegating, so it stays true even if the inner handler throws. It
        // is volatile and never reset, so any thread reading it sees true after the first error.
        errorOccurred = true;
        if (errorHandler != null) {
            errorHandler.handleError(e);
        }
    }

    boolean getErrorOccurred() {
        return errorOccurred;
    }
}
