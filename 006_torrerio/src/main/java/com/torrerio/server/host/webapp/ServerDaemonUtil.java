package com.torrerio.server.host.webapp;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Reads what the daemon process hands to the server process it (re)starts: the ports in the
 * environment, and whether this start is a scheduled restart.
 */
public class ServerDaemonUtil {
    static final String DAEMON_PORT = "com.torrerio.server.daemonport";
    static final String DAEMON_PROCESS_PORT = "com.torrerio.server.daemonprocessport";
    static final String MAIN_PROCESS_PORT = "com.torrerio.server.mainprocessport";
    static final String SCHEDULED_RESTART = "com.torrerio.server.scheduledrestart";

    private ServerDaemonUtil() {
    }

    /**
     * The global properties of the server configuration are made system properties, so the
     * daemon's child processes see them too.
     */
    public static void updateGlobalProperties(Map<String, String> properties) {
        if (properties == null) {
            return;
        }
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (StringUtils.isNotEmpty(entry.getKey()) && entry.getValue() != null) {
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /** The port the daemon listens on for this process, -1 without a daemon. */
    public static int getLiteningPortFromEnv() {
        return portFromEnv(DAEMON_PORT);
    }

    public static int getMainProcessPortFromEnv() {
        return portFromEnv(MAIN_PROCESS_PORT);
    }

    public static int getDemonProcessPortFromEnv() {
        return portFromEnv(DAEMON_PROCESS_PORT);
    }

    public static boolean isScheduledRestart() {
        return Boolean.parseBoolean(System.getenv(SCHEDULED_RESTART));
    }

    private static int portFromEnv(String name) {
        return NumberUtils.toInt(System.getenv(name), -1);
    }
}
