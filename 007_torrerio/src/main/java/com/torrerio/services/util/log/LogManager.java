/*
 * Connects a log4j properties file to the log files it configures. The constructor opens a config
 * reader and writer on the properties file. Each count or page request resolves the log file path
 * from the log type and the read config, creates the file if it is missing, and builds a new
 * LogFileParser that shares this manager's filter collection. updateConfig writes changes back
 * through the writer.
 */
package com.torrerio.services.util.log;

import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 日志操作类。
 * 提供获取日志记录数，读取某页日志，修改日志参数配置等功能。
 */
public class LogManager {

	/**
	 * These are relative paths, resolved against the process working directory.
	 */
	private static final String SYSTEM_LOG_PATH = "../logs/iserver.log";
	private static final String OPERATION_LOG_PATH = "../logs/iserverOperation.log";

	private static final String DISTRIBUTED_LOG_PATH = "../logs/distributeanalysis.log";

	private LogConfigReader configReader = null;

	private LogConfigWriter configWriter = null;

	private LogFilterCollection logFilters = new LogFilterCollection();

	/**
	 * The reader and writer are created only after the existence check, so the writer's own check
	 * also passes here.
	 */
	private LogManager(String logPropertiesPath) {
		File f = new File(logPropertiesPath);
		if (f.exists()) {
			this.configReader = new LogConfigReader(logPropertiesPath);
			this.configWriter = new LogConfigWriter(logPropertiesPath);
		} else {
			throw new IllegalArgumentException(
				ResourceManager.getCommontypesResource().getMessage("File.notFound",
					logPropertiesPath));
		}
	}

	public static LogManager createInstance(String logPropertiesPath) {
		return new LogManager(logPropertiesPath);
	}

	/**
	 * 设置日志过滤条件集合，默认为空
	 *
	 * @param filters 过滤条件集合
	 */
	public void setLogFilters(LogFilterCollection filters) {
		// Parsers built earlier hold this same collection by reference, so clearing it also
		// removes their filters. The copy that follows means later changes to the caller's
		// collection are not seen.
		this.logFilters.clear();
		this.logFilters = new LogFilterCollection(filters);
	}

	/**
	 * 获取满足日志筛选条件的日志记录数。
	 *
	 * @param type 日志的类型参数。
	 * @return 满足日志筛选条件的日志记录数。
	 */
	public long getRecordsCount(LogConfigParam type) {
		LogFileParser parser = null;
		long count = 0;
		try {
			parser = this.createParser(type);
			count = parser.getRecordsCount();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return count;
	}

	/**
	 * 创建对应日志文件的解析器，日志文件不存在时先创建。
	 *
	 * @param type 日志的类型参数。
	 * @return 日志文件解析器。
	 * @throws IOException
	 */
	private LogFileParser createParser(LogConfigParam type) throws IOException {
		LogFileParser parser = null;
		String logFilePath = "";
		// The type name is matched case-insensitively, and an unknown type falls back to the
		// system log.
		if (LogType.SYSTEM.name().equalsIgnoreCase(type.logType)) {
			logFilePath = SYSTEM_LOG_PATH;
		} else if (LogType.OPERATION.name().equalsIgnoreCase(type.logType)) {
			logFilePath = OPERATION_LOG_PATH;
		} else if (LogType.DISTRIBUTED.name().equalsIgnoreCase(type.logType)) {
			logFilePath = DISTRIBUTED_LOG_PATH;
		} else {
			logFilePath = SYSTEM_LOG_PATH;
		}
		LogConfig logConfig = this.getLogConfig(type);
		// A readable config overrides the default path with its logFile.
		if (logConfig != null) {
			logFilePath = logConfig.logFile;
		}
		File file = new File(logFilePath);
		// Missing parent directories and an empty file are created, so a parser can always open
		// the path.
		if (!file.exists()) {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		}
		parser = new LogFileParser(logFilePath);
		if (this.logFilters != null) {
			// The parser gets the shared collection by reference, not a copy.
			parser.setFilterCollection(this.logFilters);
		}
		return parser;
	}

	/**
	 * 获取某页日志记录。
	 *
	 * @param type             日志的类型。
	 * @param numOfRowOfTop    该页顶端记录序号。
	 * @param maxRecordPerPage 单页最大显示记录数。
	 * @return 日志记录列表。
	 */
	public List<LogRecord> getRecords(LogConfigParam type, int numOfRowOfTop, int maxRecordPerPage) {
		LogFileParser parser = null;
		List<LogRecord> records = null;
		try {
			parser = this.createParser(type);
			records = parser.getRecords(numOfRowOfTop, maxRecordPerPage);
		} catch (IOException e) {
			// Unlike getRecordsCount, an IOException here is only printed, and the method returns
			// null.
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * 获取日志配置参数对象类。
	 *
	 * @return 日志配置参数对象类。
	 */
	public LogConfig getLogConfig(LogConfigParam type) {
		LogConfig config = null;
		if (this.configReader != null) {
			// With no reader, the method returns null and createParser keeps the default path.
			config = this.configReader.readConfig(type);
		}
		return config;
	}

	/**
	 * 持久化地修改日志配置参数。
	 *
	 * @param params 日志配置参数对象类。
	 */
	public void updateConfig(LogConfig params) {
		if (params == null) {
			throw new IllegalArgumentException(
				ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
					"config"));
		}
		// Write failures inside the writer are thrown as IllegalStateException.
		if (this.configWriter != null) {
			this.configWriter.writeConfig(params);
		}
	}
}
