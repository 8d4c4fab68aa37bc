package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import java.util.Collection;
import java.util.List;

/**
 * Components shared by several service instances (general components) and their providers.
 */
public interface GeneralComponentContainer {
    List<Object> getCommonsComponent( ComponentSetting componentSetting, List<ProviderSetting> providerSettings, InterfaceSetting interfaceSetting);
    void disposeUnusedGeneralProviders(Collection<Object> providers);
}
