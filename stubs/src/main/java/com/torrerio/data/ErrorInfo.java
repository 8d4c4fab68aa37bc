package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an error the engine recorded.
 */
public class ErrorInfo {

    private final String marker;
    private final String message;

    public ErrorInfo(String marker, String message) {
        this.marker = marker;
        this.message = message;
    }

    public String getMarker() {
        return marker;
    }

    public String getMessage() {
        return message;
    }

    private final long threadID = Thread.currentThread().getId();

    public long getThreadID() {
        return threadID;
    }
}
