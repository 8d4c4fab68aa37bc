/*
 * Three states, LOADING, OK and INVALID, returned by RepositoryManager.status().
 */
package com.torrerio.server.config;

/**
 * 配置文件状态
 */
public enum RepositoryStatus {
	LOADING, OK, INVALID
}
