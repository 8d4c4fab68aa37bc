/*
 * Creates a Jersey servlet container for a configured JAX-RS application.
 */
package com.torrerio.server.host.webapp.startup;

import org.glassfish.jersey.servlet.ServletContainer;

public interface ServletContainerFactory {
    ServletContainer newServletContainer(ConfigurableApplication application);
}
