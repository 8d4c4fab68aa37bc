package com.torrerio.services.util.log;

/**
 * 日志类型参数，logType 为 {@link LogType} 的名称（不区分大小写）。
 */
public class LogConfigParam {
	public String logType;

	public LogConfigParam() {
	}

	public LogConfigParam(String logType) {
		this.logType = logType;
	}
}
