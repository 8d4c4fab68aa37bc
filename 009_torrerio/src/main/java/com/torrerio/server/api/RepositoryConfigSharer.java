package com.torrerio.server.api;

import com.torrerio.server.config.RepositoryConfig;

/**
 * Hands the repository configuration of the master on to its workers.
 */
public interface RepositoryConfigSharer {
    void setRepositoryConfig(RepositoryConfig repositoryConfig);

    RepositoryConfig getRepositoryConfig();
}
