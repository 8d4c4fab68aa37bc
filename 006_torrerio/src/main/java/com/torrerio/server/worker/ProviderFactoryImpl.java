package com.torrerio.server.worker;

import com.google.common.collect.Lists;
import com.torrerio.server.api.ProviderFactory;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.DefaultProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a worker's providers from their settings, as ComponetFactoryImpl builds its components:
 * an instance of the provider type, given its setting and inner providers as its context.
 */
public class ProviderFactoryImpl implements ProviderFactory {
    @Override
    public Object create(ProviderSetting setting, Object[] innerProviders) {
        try {
            Object provider = Class.forName(setting.type).getDeclaredConstructor().newInstance();
            if (provider instanceof ProviderContextAware) {
                Map<String, String> props = new HashMap<String, String>();
                props.put("isMultiworkersEnabled", "true");
                ((ProviderContextAware) provider).setProviderContext(new DefaultProviderContext(setting,
                        Lists.newArrayList(innerProviders), props));
            }
            return provider;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
