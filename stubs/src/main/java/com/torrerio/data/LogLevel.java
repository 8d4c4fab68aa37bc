package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the level of the engine's log file.
 */
public final class LogLevel extends Enum {

    private LogLevel(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final LogLevel OFF = new LogLevel(0, 0);
}
