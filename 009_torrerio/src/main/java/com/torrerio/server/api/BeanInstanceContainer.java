package com.torrerio.server.api;

import java.util.Map;

/**
 * Holds bean instances by name.
 */
public interface BeanInstanceContainer {
    Map<String, Object> getAll();
}
