/*
 * Basic constructive argument that keeps its components in a concurrent set, created on the first
 * add.
 */
package com.torrerio.iportal.web.utils.commandset.argument;

import com.google.common.collect.Sets;

import java.util.Set;

public class ConstructiveArgumentBase implements ConstructiveArgument {

    private Set<Object> components;

    public ConstructiveArgumentBase() {
    }

    /**
     * Shares the source's set rather than copying it. If the source already has components, later
     * adds through either object show in both. If it has none, each object creates its own set on
     * its first add.
     */
    public ConstructiveArgumentBase(ConstructiveArgumentBase baseArgument) {
        if (baseArgument == null) {
            return;
        }

        // 浅拷贝组件属性
        this.components = baseArgument.components;
    }

    @Override
    public <T> T getComponent(Class<T> componentClazz) {
        if (components == null) {
            return null;
        }

        // Returns the first component that is an instance of the class, subclasses included; when
        // several match, the set's iteration order decides which.
        for (Object component : components) {
            if (componentClazz.isInstance(component)) {
                return componentClazz.cast(component);
            }
        }

        return null;
    }

    @Override
    public void addComponent(Object component) {
        if (components == null) {
            components = Sets.newConcurrentHashSet();
        }
        components.add(component);
    }

}
