/*
 * Root of the settings file, bound by JAXB under a settings element holding history, execution and
 * a wrapped list of environments; the manager keeps one instance and saves it whole.
 */
package com.torrerio.sps.config;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "settings")
@XmlAccessorType(XmlAccessType.FIELD)
public class GPAConfigurations {

	@XmlElement(name = "history")
	private DynamicHistoryConfig historyConfig;

	@XmlElement(name = "execution")
	private ExecutionConfig executionConfig;

	/**
	 * Each environment element passes through the environment adapter.
	 */
	@XmlElementWrapper(name = "environments")
	@XmlElement(name = "environment")
	@XmlJavaTypeAdapter(EnvironmentXmlAdapter.class)
	private List<EnvironmentConfig> envSettingsConfigs;

	public DynamicHistoryConfig getHistoryConfig() {
		return historyConfig;
	}

	/**
	 * Package-private, like the execution setter, so only code in this package can replace a
	 * section.
	 */
	void setHistoryConfig(DynamicHistoryConfig historyConfig) {
		this.historyConfig = historyConfig;
	}

	public ExecutionConfig getExecutionConfig() {
		return executionConfig;
	}

	void setExecutionConfig(ExecutionConfig executionConfig) {
		this.executionConfig = executionConfig;
	}

	public List<EnvironmentConfig> getEnvSettingsConfigs() {
		return envSettingsConfigs;
	}

	public void setEnvSettingsConfigs(List<EnvironmentConfig> environmentConfigs) {
		this.envSettingsConfigs = environmentConfigs;
	}

}
