/*
 * Pairs one environment instance with its name and a default flag; the environment XML adapter
 * fills it on reading and turns it back into an element on writing.
 */
package com.torrerio.sps.config;

import com.torrerio.sps.core.workflow.ISimpleEnvironment;

/**
 * EnvironmentSettings.Environment 实体类, 保存 EnvironmentSettings.Environment xml 配置文件信息
 */
public class EnvironmentConfig {
	private ISimpleEnvironment environment;
	private boolean isDefault;
	private String name;

	public ISimpleEnvironment getEnvironment() {
		return environment;
	}

	public void setEnvironment(ISimpleEnvironment environment) {
		this.environment = environment;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
