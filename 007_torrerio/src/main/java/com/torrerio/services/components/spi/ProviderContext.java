/*
 * Lookups for config objects by class, providers by type, and string properties by key, plus the
 * "ProviderName" key constant.
 */
package com.torrerio.services.components.spi;

import java.util.List;

public interface ProviderContext {

    public static final String PROVIDERNAME = "ProviderName";

    public <T> T getConfig(Class<T> zClass);

    public <T> List<T> getProviders(Class<T> type);

    public String getProperty(String key);

}
