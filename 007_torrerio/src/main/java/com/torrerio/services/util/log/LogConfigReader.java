/*
 * Reads a log4j properties file afresh on each readConfig call and copies the thresholds, size
 * limit and file path of one appender into a new LogConfig.
 */
package com.torrerio.services.util.log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 从 log4j 属性文件中读出某类日志的配置，读取的键与 LogConfigWriter 写入的键相同。
 */
class LogConfigReader {

	private String filePath;

	LogConfigReader(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return 日志配置；文件读取失败时返回 null。
	 */
	LogConfig readConfig(LogConfigParam param) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			properties.load(in);
		} catch (IOException e) {
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
		LogConfig config = new LogConfig();
		config.logType = LogType.SYSTEM;
		for (LogType type : LogType.values()) {
			// A null parameter or an unmatched name leaves the SYSTEM default; matching ignores
			// case, so "operation" selects OPERATION.
			if (param != null && type.name().equalsIgnoreCase(param.logType)) {
				config.logType = type;
			}
		}
		// OPERATION reads the OPFilter keys and every other type reads FFilter; only SYSTEM also
		// reads the console threshold, so other types leave consoleLevel null.
		String appender = LogType.OPERATION.equals(config.logType) ? "OPFilter" : "FFilter";
		if (LogType.SYSTEM.equals(config.logType)) {
			config.consoleLevel = properties.getProperty("log4j.appender.CONSOLE.Threshold");
		}
		config.fileLevel = properties.getProperty("log4j.appender." + appender + ".Threshold");
		// Example: " 10MB " trims to "10MB", loses the suffix and parses to 10; "512KB" is not all
		// digits and leaves maxFileSize at 0, as does a missing key.
		String maxFileSize = StringUtils.removeEndIgnoreCase(
				StringUtils.trimToEmpty(properties.getProperty("log4j.appender." + appender + ".MaxFileSize")), "MB");
		if (StringUtils.isNumeric(maxFileSize) && !maxFileSize.isEmpty()) {
			config.maxFileSize = Integer.parseInt(maxFileSize);
		}
		config.logFile = properties.getProperty("log4j.appender." + appender + ".File");
		return config;
	}
}
