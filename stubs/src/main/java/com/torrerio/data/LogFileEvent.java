package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an entry the engine writes to
 * its log file.
 */
public class LogFileEvent extends EventObject {

    private final LogLevel level;
    private final String message;

    public LogFileEvent(Object source, LogLevel level, String message) {
        super(source);
        this.level = level;
        this.message = message;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
