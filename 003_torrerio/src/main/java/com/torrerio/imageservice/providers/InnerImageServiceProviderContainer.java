/*
 * Looks up providers by name, lists the provider names, and offers dispose.
 */
package com.torrerio.imageservice.providers;

import java.util.List;

public interface InnerImageServiceProviderContainer {
    List<String> getNames();

    InnerUGCImageServiceProvider getProvider(String providerName);

    void dispose();
}
