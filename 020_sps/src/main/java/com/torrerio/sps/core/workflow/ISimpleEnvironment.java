/*
 * An environment backed by a map of named properties, with type metadata and titles; bulk setting
 * and single lookups are built on setProperty and getProperties.
 */
package com.torrerio.sps.core.workflow;

import java.util.Map;

public interface ISimpleEnvironment extends IEnvironment {

    void setProperty(String key, Object value);

    Map<String, Object> getProperties();

    Map<String, Class> getMetas();

    String getPropertyTitle(String name);

    default void setProperties(Map<String, Object> values) {
        // A null map is ignored.
        if (values == null) {
            return;
        }
        values.forEach(this::setProperty);
    }

    default Object getProperty(String name) {
        return getProperties().getOrDefault(name, null);
    }

    default String getEnvironmentStr() {
        return "";
    }
}
