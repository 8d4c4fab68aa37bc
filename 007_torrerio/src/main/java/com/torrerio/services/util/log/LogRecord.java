package com.torrerio.services.util.log;

/**
 * 一条日志记录。
 */
public class LogRecord {
	/** 日期，形如 yyyy-MM-dd HH:mm:ss。 */
	public String date;
	/** 日志级别。 */
	public Level logLevel;
	/** 日志所在类名。 */
	public String className;
	/** 日志所在类的位置信息（包名、类名及行号）。 */
	public String packageName;
	/** 行号。 */
	public String line;
	/** 日志消息。 */
	public String message;
	/** 异常堆栈信息，即日志起始行之后的各行。 */
	public String stackTrace = "";
}
