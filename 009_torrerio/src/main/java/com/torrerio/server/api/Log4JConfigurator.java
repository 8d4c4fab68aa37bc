package com.torrerio.server.api;

import java.util.Properties;

/**
 * Applies a log4j configuration in a worker process.
 */
public interface Log4JConfigurator {
    void update(Properties properties);
}
