/*
 * Sets a value by invoking the setter. It reads the value back by finding the getter whose name
 * matches that setter.
 */
package com.torrerio.server.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A replaceable setting set through a setter (setXxx(String)) of the configuration class and
 * read through the matching getter (getXxx()).
 */
public class MethodReplaceableSetting extends ReplaceableSetting {
    private final Method setter;

    public MethodReplaceableSetting(Class<?> clz, Method setter, String propertyName) {
        super(clz, propertyName);
        this.setter = setter;
    }

    @Override
    protected void doSetValue(Object config, String stringToSet) throws IllegalAccessException, InvocationTargetException {
        setter.invoke(config, stringToSet);
    }

    @Override
    protected String doGetValue(Object config) throws IllegalAccessException, InvocationTargetException {
        String name = setter.getName();
        // Derives the getter name from the setter, so setUrl becomes getUrl. A setter name not
        // starting with set is used as it is.
        String getterName = name.startsWith("set") ? "get" + name.substring(3) : name;
        try {
            // The getter is looked up on every read. getMethod finds only public no-argument
            // methods, and a missing getter reads as null rather than raising an error.
            Object value = clz.getMethod(getterName).invoke(config);
            return value == null ? null : value.toString();
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public ReplaceableSetting copy() {
        // The copy shares the same setter Method and target class.
        return new MethodReplaceableSetting(clz, setter, getPropertyName());
    }
}
