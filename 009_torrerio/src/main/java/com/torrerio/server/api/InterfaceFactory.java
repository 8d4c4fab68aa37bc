package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import java.util.List;

/**
 * Builds the servlet interface of a service instance from its component and settings.
 */
public interface InterfaceFactory {
    ServletInterface create(Object component, InterfaceSetting setting, ComponentSetting componentSetting, List<ProviderSetting> providerSettings);
}
