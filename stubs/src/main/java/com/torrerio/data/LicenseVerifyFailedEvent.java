package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a failed licence connect or verify, with its error code and message.
 */
public class LicenseVerifyFailedEvent extends EventObject {

    private final int errorCode;
    private final String errorMessage;

    public LicenseVerifyFailedEvent(Object source, int errorCode, String errorMessage) {
        super(source);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
