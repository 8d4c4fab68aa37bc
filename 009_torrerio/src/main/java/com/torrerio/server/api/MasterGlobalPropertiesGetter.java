package com.torrerio.server.api;

import java.util.Map;

/**
 * Gives worker processes the global properties of the master, placeholders replaced.
 */
public interface MasterGlobalPropertiesGetter {
    Map<String, String> getGlobalProperties();
}
