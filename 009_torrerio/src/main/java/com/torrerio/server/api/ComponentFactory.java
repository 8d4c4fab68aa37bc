package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;

/**
 * Builds a component from its setting and providers.
 */
public interface ComponentFactory {
    Object create(ComponentSetting setting, Object[] providers);
}
