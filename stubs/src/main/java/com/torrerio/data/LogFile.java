package com.torrerio.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's log file; its
 * listeners get what the engine logs (nothing here, as no engine runs).
 */
public class LogFile {

    private static final List<LogFileListener> LISTENERS = new CopyOnWriteArrayList<>();

    private LogFile() {
    }

    public static void addLogListener(LogFileListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeLogListener(LogFileListener listener) {
        LISTENERS.remove(listener);
    }
}
