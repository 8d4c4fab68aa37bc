package com.torrerio.services.util.log;

/**
 * 日志过滤器。
 */
public interface LogFilter {
	/**
	 * @param record 一条日志记录。
	 * @return 该记录是否被过滤掉。
	 */
	boolean filter(LogRecord record);
}
