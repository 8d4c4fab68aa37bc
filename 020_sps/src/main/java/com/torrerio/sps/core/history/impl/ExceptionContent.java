/*
 * Stores a throwable's message followed by its stack trace as history text; reading restores only
 * that text, so getException stays null on an instance built from stored history.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.torrerio.sps.core.history.AbstractHistoryContent;

public class ExceptionContent extends AbstractHistoryContent {

    public static final String TAG = "exception";

    private Throwable exception;

    private String detail;

    public ExceptionContent() {
    }

    public ExceptionContent(Throwable exception) {
        this.setException(exception);
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        // A null argument is ignored, leaving any earlier exception and detail in place.
        if (exception != null) {
            this.exception = exception;
            // Integer.MAX_VALUE as the limit keeps the whole stack trace text.
            this.detail = exception.getMessage() + System.lineSeparator()
                    + ExceptionUtil.stacktraceToString(exception, Integer.MAX_VALUE);
        }
    }

    @Override
    public String internalContentToString() {
        return this.detail;
    }

    @Override
    public void readContent(String str) {
        this.detail = str;
    }
}
