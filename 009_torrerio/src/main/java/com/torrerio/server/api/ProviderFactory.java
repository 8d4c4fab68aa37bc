package com.torrerio.server.api;

import com.torrerio.server.config.ProviderSetting;

/**
 * Builds a provider from its setting and its inner providers.
 */
public interface ProviderFactory {
    Object create(ProviderSetting setting, Object[] innerProviders);
}
