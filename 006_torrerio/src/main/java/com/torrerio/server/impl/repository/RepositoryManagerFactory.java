/*
 * Creates a new RepositoryManagerImpl from the repository config and the config writer on each
 * call, without caching any instance.
 */
package com.torrerio.server.impl.repository;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryManager;

/**
 * Makes the repository manager of the server.
 */
public class RepositoryManagerFactory {
    public RepositoryManager newInstance(RepositoryConfig config, ConfigWriter configWriter) {
        return new RepositoryManagerImpl(config, configWriter);
    }
}
