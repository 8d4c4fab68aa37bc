/*
 * Loads, fills in and saves the process-wide gpa-settings.xml through a lazily created singleton.
 * The constructor fixes the conf directory and reads the file. It fills any missing execution or
 * history section, taking history first from logConfig.xml, and writes the file back if it added
 * something. Each setter replaces a section and rewrites the whole file. Every path comes from
 * resolveConfFile, so an empty conf path turns reads and writes into no-ops.
 */
package com.torrerio.sps.config;

import cn.hutool.core.io.FileUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.impl.WorkflowHistoryConfig;
import com.torrerio.sps.processes.WorkflowProcessConfigUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class GPAConfigManager {
	public static final String GPA_CONFIG_FILE_NAME = "gpa-settings.xml";
	private static final String confDirName = "conf";
	private static final String logConfigFileName = "logConfig.xml";
	private final String confPath;
	private final GPAConfigurations configurations;

	/**
	 * Volatile so that the double-checked creation in getInstance publishes a fully built manager.
	 */
	private static volatile GPAConfigManager instance;

	private GPAConfigManager(String confPath) {
		if (StringUtils.isNullOrEmpty(confPath)) {
			this.confPath = getDefaultConfPath();
		} else {
			this.confPath = confPath;
		}

		String confFile = resolveConfFile(GPA_CONFIG_FILE_NAME);
		Object load = this.loadConfig(GPAConfigurations.class, confFile);
		boolean needSave = false;
		// An existing file that could not be read is kept as it is rather than written over.
		boolean keepFile = !(load instanceof GPAConfigurations) && StringUtils.isNotNullOrEmpty(confFile) && FileUtil.exist(confFile);
		if (load instanceof GPAConfigurations) {
			this.configurations = (GPAConfigurations) load;
		} else {
			this.configurations = new GPAConfigurations();
		}
		// Each section filled in here marks the file for saving.
		if (this.configurations.getExecutionConfig() == null) {
			this.configurations.setExecutionConfig(new ExecutionConfig());
			needSave = true;
		}
		if (this.configurations.getHistoryConfig() == null) {
			load = this.loadConfig(DynamicHistoryConfig.class, resolveConfFile(logConfigFileName));
			if (load instanceof DynamicHistoryConfig) {
				this.configurations.setHistoryConfig((DynamicHistoryConfig) load);
			} else {
				this.configurations.setHistoryConfig(new DynamicHistoryConfig());
			}
			needSave = true;
		}
		// With no file at all, keepFile is false and needSave is true, so a file with defaults is
		// written; an unreadable existing file gives keepFile true and is left alone.
		if (needSave && !keepFile) {
			this.saveConfiguration();
		}
	}

	public static GPAConfigManager getInstance() {
		return getInstance("");
	}

	public String getConfPath() {
		return this.confPath;
	}

	/**
	 * Resolves to a conf directory beside the jar or class directory holding this class, creating
	 * it if needed, and returns an empty string on any failure.
	 */
	public String getDefaultConfPath() {
		try {
			// Plus signs are escaped before decoding because URLDecoder turns a literal + into a
			// space; with a location such as /opt/a+b/app.jar, the a+b folder survives.
			String s = URLDecoder.decode(GPAConfigManager.class.getProtectionDomain().getCodeSource().getLocation().getPath().replace("+", "%2B"));
			String p = new File(s).getParent();
			if (!FileUtil.exist(p) && !FileUtil.mkdir(p).exists()) {
				return "";
			}
			File f = new File(p, confDirName);
			if (!FileUtil.mkdir(f).exists()) {
				return "";
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			LoggerUtils.getLogger(GPAConfigManager.class).error(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Returns an empty string when no conf path is known, which loadConfig and saveConfig both
	 * treat as nothing to read or write.
	 */
	private String resolveConfFile(String fileName) {
		try {
			String confPath = getConfPath();
			if (!StringUtils.isNotNullOrEmpty(confPath)) {
				return "";
			}
			return FileUtil.file(confPath, fileName).getAbsolutePath();
		} catch (Exception e) {
			LoggerUtils.getLogger(DynamicHistoryConfig.class).error(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * These getters store a missing section in memory only; it reaches the file at the next save.
	 */
	public DynamicHistoryConfig getHistoryConfigurations() {
		DynamicHistoryConfig historyConfig = configurations.getHistoryConfig();
		if (historyConfig == null) {
			historyConfig = new DynamicHistoryConfig();
			configurations.setHistoryConfig(historyConfig);
		}
		return historyConfig;
	}

	public void setDynamicHistoryConfig(DynamicHistoryConfig dynamicHistoryConfig) {
		configurations.setHistoryConfig(dynamicHistoryConfig);
		saveConfiguration();
	}

	public synchronized ExecutionConfig getExecutionConfiguration() {
		ExecutionConfig execution = configurations.getExecutionConfig();
		if (execution == null) {
			execution = new ExecutionConfig();
			configurations.setExecutionConfig(execution);
		}
		return execution;
	}

	public synchronized void setExecutionConfiguration(ExecutionConfig configuration) {
		configurations.setExecutionConfig(configuration);
		saveConfiguration();
	}

	public List<EnvironmentConfig> getEnvSettingsConfigs() {
		List<EnvironmentConfig> envSettingsConfigs = configurations.getEnvSettingsConfigs();
		if (envSettingsConfigs == null) {
			envSettingsConfigs = new ArrayList<>();
			configurations.setEnvSettingsConfigs(envSettingsConfigs);
		}
		return envSettingsConfigs;
	}

	public void setEnvSettingsConfig(List<EnvironmentConfig> add) {
		configurations.setEnvSettingsConfigs(add);
		saveConfiguration();
	}

	public void saveConfiguration() {
		saveConfig(configurations, resolveConfFile(GPA_CONFIG_FILE_NAME));
	}

	/**
	 * Returns null if the file is absent or cannot be parsed, logging the error instead of
	 * throwing, so the constructor can fall back to defaults.
	 */
	private Object loadConfig(Class<?> cls, String fileName) {
		Object result = null;
		try {
			if (StringUtils.isNotNullOrEmpty(fileName) && FileUtil.exist(fileName)) {
				result = WorkflowProcessConfigUtils.load(new File(fileName), cls);
			}
		} catch (Throwable ex) {
			LoggerUtils.getLogger(WorkflowHistoryConfig.class).error(ex.getMessage(), ex);
		}
		return result;
	}

	private void saveConfig(Object config, String fileName) {
		if (config != null && StringUtils.isNotNullOrEmpty(fileName)) {
			File file = new File(fileName);
			WorkflowProcessConfigUtils.save(config, file, config.getClass());
		}
	}

	/**
	 * Only the first call builds the manager, so its confPath wins and later arguments are
	 * ignored; an empty path selects the default directory.
	 */
	public static GPAConfigManager getInstance(String confPath) {
		if (instance == null) {
			synchronized (GPAConfigManager.class) {
				if (instance == null) {
					instance = new GPAConfigManager(confPath);
				}
			}
		}
		return instance;
	}
}
