package com.torrerio.server.config;

/**
 * 重启方式。
 */
public enum RestartMode {
	/**
	 * 以基于资源的方式重启。
	 */
	RESOURCE_BASED_RESTART
}
