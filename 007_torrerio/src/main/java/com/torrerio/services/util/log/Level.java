/*
 * Log levels declared from ALL through OFF; getName returns each constant's name exactly as
 * declared.
 */
package com.torrerio.services.util.log;

/**
 * 日志级别，名称与 log4j 日志中的级别名称一致。
 */
public enum Level {
	ALL, DEBUG, INFO, WARN, ERROR, FATAL, OFF;

	public String getName() {
		return name();
	}
}
