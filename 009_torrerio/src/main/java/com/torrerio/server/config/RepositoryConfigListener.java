/*
 * Callback that receives the RepositoryConfig after it is updated.
 */
package com.torrerio.server.config;

public interface RepositoryConfigListener {
    void onConfigUpdated(RepositoryConfig repositoryConfig);
}
