/*
 * One log line sent to the startup page: its level and formatted message.
 */
package com.torrerio.server.host.webapp.startup;

public class LogInfo {
    public static enum Level {
        INFO, WARN, ERROR
    }

    public Level level;
    public String message;
}
