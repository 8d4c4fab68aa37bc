/*
 * Declares reading and updating the config, reporting status, and startup.
 */
package com.torrerio.server.config;

/**
 * 配置文件管理
 */
public interface RepositoryManager {

	RepositoryConfig config();

	void update(RepositoryConfig repositoryConfig);

	RepositoryStatus status();

	void start();
}
