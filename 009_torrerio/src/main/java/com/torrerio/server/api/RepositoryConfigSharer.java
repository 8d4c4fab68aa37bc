package com.torrerio.server.api;

import com.torrerio.server.config.RepositoryConfig;

public interface RepositoryConfigSharer {
    void setRepositoryConfig(RepositoryConfig arg0);
}
