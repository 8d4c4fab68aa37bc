/*
 * Holds a single RepositoryConfig reference: the setter stores it, the getter returns the same
 * object, and it is null until set.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.RepositoryConfigSharer;
import com.torrerio.server.config.RepositoryConfig;

public class RepositoryConfigSharerImpl implements RepositoryConfigSharer {
    RepositoryConfig repositoryConfig;

    public RepositoryConfigSharerImpl() {
    }

    @Override
    public void setRepositoryConfig(RepositoryConfig repositoryConfig) {
        this.repositoryConfig = repositoryConfig;
    }

    @Override
    public RepositoryConfig getRepositoryConfig() {
        return repositoryConfig;
    }
}
