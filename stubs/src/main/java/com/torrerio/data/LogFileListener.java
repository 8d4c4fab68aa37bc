package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): receives the engine's log
 * entries.
 */
public interface LogFileListener {
    void log(LogFileEvent event);
}
