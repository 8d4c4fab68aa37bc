/*
 * Decides whether the JDBC data server configuration is registered. It is on unless the settings
 * load and hold a JDBC data server config whose startServer flag is false.
 */
package com.torrerio.iportal.web.boot;

import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class JDBCDataServerCondition implements Condition {
	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		IportalSetting iportalSetting = null;
		// An IllegalStateException from the settings lookup counts as enabled rather than failing
		// context startup. Any other exception propagates.
		try {
			iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
		} catch (IllegalStateException e) {
			return true;
		}
		if (null == iportalSetting || null == iportalSetting.modulesConfig ||
		    null == iportalSetting.modulesConfig.jdbcDataServerConfig) {
			return true;
		}
		return iportalSetting.modulesConfig.jdbcDataServerConfig.startServer;
	}
}
