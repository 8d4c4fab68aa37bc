package com.torrerio.server.host.webapp.handlers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * System properties a handler class needs: the property names[i] must match the regular
 * expression patterns[i], or BeanFactory does not build the handler.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PropertyRequirements {
	String[] names();

	String[] patterns();
}
