/*
 * Exposes a single accessor that returns a GISSiteConfig.
 */
package com.torrerio.server.config;

public interface IGISSiteConfig {
    GISSiteConfig getGISSiteConfig();
}
