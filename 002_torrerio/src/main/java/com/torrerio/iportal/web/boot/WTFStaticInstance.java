/*
 * Exposes existing process-wide singletons as Spring beans so other beans can inject them. Each
 * method returns the current shared instance rather than creating a new one.
 */
package com.torrerio.iportal.web.boot;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.services.util.Tool;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WTFStaticInstance {

	@Bean
	public ResourceESMessenger resourceESMessenger() {
		return ResourceESMessenger.getInstance();
	}

	@Bean
	public IportalSettingManager iportalSettingManager() {
		return IportalSettingManager.getInstance();
	}

	/**
	 * Named so that an injection of type String can select it. The value is read from
	 * Tool.getConfigPath once, when the context creates the bean.
	 */
	@Bean("configPath")
	public String configPath() {
		return Tool.getConfigPath();
	}
}
