package com.torrerio.server.config;

/**
 * 将请求分配到worker上的方式。
 */
public enum RequestDispatchMode {
	/**
	 * 以随机方式分配。
	 */
	RANDOM,
	/**
	 * 分配到当前请求数最少的worker上。
	 */
	TO_LEAST_REQUEST_WORKER
}
