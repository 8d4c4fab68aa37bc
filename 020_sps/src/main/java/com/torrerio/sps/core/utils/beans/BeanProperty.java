/*
 * Immutable holder for one bean property's name, title, description and type, plus the reflective
 * setter and getter that BeanToJsonStringConvertor found for it. BeansManager invokes these
 * methods to read and write bean values.
 */
package com.torrerio.sps.core.utils.beans;

import java.lang.reflect.Method;

public class BeanProperty implements IBeanProperty {

    private final String name;

    private final String title;

    private final String description;

    private final Class<?> type;

    private final Method setter;

    private final Method getter;

    /**
     * Values are stored as given, with no null checks.
     */
    public BeanProperty(String name, String title, String description, Class<?> type, Method setter, Method getter) {
        this.name = name;
        this.title = title;
        this.description = description;
        this.type = type;
        this.setter = setter;
        this.getter = getter;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Class<?> getType() {
        return type;
    }

    @Override
    public Method getSetter() {
        return setter;
    }

    @Override
    public Method getGetter() {
        return getter;
    }
}
