/*
 * Registers the launcher only when JDBCDataServerCondition matches. Spring calls start after
 * creating it and stop at context shutdown, which ties the child process to the context's
 * lifetime.
 */
package com.torrerio.iportal.web.boot;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(JDBCDataServerCondition.class)
public class JDBCDataServerConfiguration {


	@Bean(initMethod = "start", destroyMethod = "stop")
	public JDBCDataServerLauncher jdbcDataServerLauncher() {
		return new JDBCDataServerLauncher();

	}

}
