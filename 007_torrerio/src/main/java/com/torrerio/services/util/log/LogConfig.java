/*
 * Plain holder filled by LogConfigReader; maxFileSize stays 0 when no usable size is found.
 */
package com.torrerio.services.util.log;

/**
 * 日志配置参数：控制台和文件的日志级别、日志文件大小上限（MB）及日志文件路径。
 */
public class LogConfig {
	public LogType logType;
	public String consoleLevel;
	public String fileLevel;
	public int maxFileSize;
	public String logFile;
	public String absoluteLogFile;
}
