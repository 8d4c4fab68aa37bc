/*
 * Hands each update's properties straight to the shared log4j configurator, which reconfigures
 * logging from them.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.Log4JConfigurator;
import com.torrerio.services.util.log.Log4jConfigurator;

import java.util.Properties;

public class Log4JConfiguratorImpl implements Log4JConfigurator {

	@Override
	public void update(Properties properties) {
		Log4jConfigurator.configure(properties);		
	}

}
