/*
 * Creates a component from its setting's class name through the no-arg constructor. If the
 * component is ComponentContextAware, it receives a context built from the setting, the providers
 * and a property map that sets isMultiworkersEnabled. Any failure, a missing class included,
 * leaves create as IllegalStateException.
 */
package com.torrerio.server.worker;

import com.google.common.collect.Lists;
import com.torrerio.server.api.ComponentFactory;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.impl.DefaultComponentContext;
import com.torrerio.services.components.ComponentContextAware;

import java.util.HashMap;
import java.util.Map;

public class ComponetFactoryImpl implements ComponentFactory {
    @Override
    public Object create(ComponentSetting setting, Object[] providers) {
        try {
            return createComponent(setting, providers);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object createComponent(ComponentSetting setting, Object[] providers) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // setting.type must be a fully qualified class name with an accessible no-arg constructor.
        Object component = Class.forName(setting.type).newInstance();
        if (component instanceof ComponentContextAware) {
            ComponentContextAware p = (ComponentContextAware) component;
            // A new map for each component, holding the string "true" rather than a boolean.
            Map<String, String> props = new HashMap<String, String>();
            props.put("isMultiworkersEnabled", "true");
            p.setComponentContext(new DefaultComponentContext(setting, Lists.newArrayList(providers), props));
        }
        return component;
    }

}
