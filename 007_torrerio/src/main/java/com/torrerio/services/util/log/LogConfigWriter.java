/*
 * Rewrites an existing log4j properties file in place from a LogConfig. writeConfig first fills
 * defaults into the config, then builds a map from property keys to new values, choosing the keys
 * by the config's log type. It then reads the file line by line, swapping in the values of keys
 * found in the map and copying every other line through, and finally overwrites the file with the
 * result. The constructor requires the file to exist, while writeConfig returns without writing if
 * the file has since vanished.
 */
package com.torrerio.services.util.log;

import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

class LogConfigWriter {

	private String filePath;

	/**
	 * 构造函数。
	 *
	 * @param filePath 日志配置文件（log4j.properties）路径。
	 */
	LogConfigWriter(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			throw new IllegalArgumentException(
				ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
					"filePath"));
		}
		File file = new File(filePath);
		if (!file.exists()) {
			throw new IllegalArgumentException(
				ResourceManager.getCommontypesResource().getMessage("File.notFound",
					filePath));
		}
		this.filePath = filePath;
	}

	/**
	 * 保存当前配置对象
	 */
	void writeConfig(LogConfig config) {
		File f = new File(this.filePath);
		if (!f.exists()) {
			return;
		}
		FileOutputStream out = null;
		BufferedReader reader = null;
		FileReader fileReader = null;
		try {
			StringBuilder fileBuffer = new StringBuilder();
			fileReader = new FileReader(f);
			reader = new BufferedReader(fileReader);
			String line = null;
			Map<String, String> readerMap = new HashMap<String, String>();

			// This changes the caller's config object. It must run before the map is built and
			// before the rootCategory check, which calls equalsIgnoreCase on both levels and would
			// fail on null.
			applyDefaults(config);

			// SYSTEM sets a console threshold and the FFilter keys, OPERATION sets OPFilter keys
			// and DISTRIBUTED sets FFilter keys without a console threshold. Any other type, null
			// included, leaves the map empty, so the file is rewritten with its values unchanged.
			if (LogType.SYSTEM.equals(config.logType)) {
				readerMap.put("log4j.appender.CONSOLE.Threshold", config.consoleLevel);
				readerMap.put("log4j.appender.FFilter.Threshold", config.fileLevel);
				readerMap.put("log4j.appender.FFilter.MaxFileSize", config.maxFileSize + "MB");
				// A non-empty absoluteLogFile takes precedence over logFile for the appender's
				// File key.
				if (StringUtils.isEmpty(config.absoluteLogFile)) {
					readerMap.put("log4j.appender.FFilter.File", config.logFile);
				} else {
					readerMap.put("log4j.appender.FFilter.File", config.absoluteLogFile);
				}
			} else if (LogType.OPERATION.equals(config.logType)) {
				readerMap.put("log4j.appender.OPFilter.Threshold", config.fileLevel);
				readerMap.put("log4j.appender.OPFilter.MaxFileSize", config.maxFileSize + "MB");
				if (StringUtils.isEmpty(config.absoluteLogFile)) {
					readerMap.put("log4j.appender.OPFilter.File", config.logFile);
				} else {
					readerMap.put("log4j.appender.OPFilter.File", config.absoluteLogFile);
				}
			} else if (LogType.DISTRIBUTED.equals(config.logType)) {
				readerMap.put("log4j.appender.FFilter.Threshold", config.fileLevel);
				readerMap.put("log4j.appender.FFilter.MaxFileSize", config.maxFileSize + "MB");
				if (StringUtils.isEmpty(config.absoluteLogFile)) {
					readerMap.put("log4j.appender.FFilter.File", config.logFile);
				} else {
					readerMap.put("log4j.appender.FFilter.File", config.absoluteLogFile);
				}
			}
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#") || !line.contains("=")) { // 注释行或者非配置信息行保持不变
					fileBuffer.append(line);
				} else {
					// Only the first "=" separates key and value, so a value may contain "=" or
					// be empty.
					String[] oneLine = line.split("=", 2);
					// The key must match exactly, so a line written as "log4j.rootCategory = ..."
					// with spaces is not adjusted.
					if ("log4j.rootCategory".equals(oneLine[0]) && LogType.SYSTEM.equals(config.logType)) {
						String defaultLevel = oneLine[1];
						// Everything from the first comma on, the appender list, is kept and only
						// the leading level is replaced. For example, "WARN, CONSOLE, FFilter"
						// becomes "DEBUG, CONSOLE, FFilter" when either level is debug or all.
						// With no comma the whole value is replaced.
						int firstDotIndex = defaultLevel.indexOf(',');
						if (firstDotIndex < 0) {
							firstDotIndex = defaultLevel.length();
						}
						if (config.consoleLevel.equalsIgnoreCase("debug") || config.consoleLevel.equalsIgnoreCase("all")
							|| config.fileLevel.equalsIgnoreCase("debug") || config.fileLevel.equalsIgnoreCase("all")) {
							// 如果允许日志级别为DEBUG或ALL，则将rootCategory中的第一个日志级别设为DEBUG
							oneLine[1] = "DEBUG" + defaultLevel.substring(firstDotIndex);
						} else {
							oneLine[1] = "INFO" + defaultLevel.substring(firstDotIndex);
						}
					}
					// Map values are applied after the rootCategory rewrite, so a mapped key
					// always gets its configured value.
					if (readerMap.containsKey(oneLine[0])) {
						oneLine[1] = readerMap.get(oneLine[0]);
					}
					fileBuffer.append(oneLine[0]);
					fileBuffer.append('=');
					fileBuffer.append(oneLine[1]);
				}
				// Each line is re-terminated with "\n", so CRLF endings are normalised and the
				// file always ends with a newline.
				fileBuffer.append("\n");
			}
			// The output stream truncates the file only after the whole file has been read, so a
			// read failure leaves the file untouched.
			out = new FileOutputStream(f);
			// getBytes() uses the platform default charset.
			out.write(fileBuffer.toString().getBytes());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(fileReader);
		}
	}

	/**
	 * A maxFileSize of zero or less becomes 2, which is written as "2MB".
	 */
	private void applyDefaults(LogConfig config) {
		if (config.consoleLevel == null) {
			config.consoleLevel = "WARN";
		}
		if (config.fileLevel == null) {
			config.fileLevel = "WARN";
		}
		if (config.maxFileSize <= 0) {
			config.maxFileSize = 2;
		}
		if (StringUtils.isBlank(config.logFile)) {
			config.logFile = "../logs/iserver.log";
		}
	}
}
