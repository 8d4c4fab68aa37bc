/*
 * Accepts a TransportationAnalystProvider whose single network data name equals the configured
 * one, case sensitively; a null name on either side, or any other object, never matches.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.TransportationAnalystProvider;

/**
 * 选出分析指定网络数据集的交通网络分析提供者。
 */
public class NetworkDatasetNameSelector implements ProviderSelector<Object> {
    private final String networkDataName;

    /**
     * @param networkDataName 网络数据名称
     */
    public NetworkDatasetNameSelector(String networkDataName) {
        this.networkDataName = networkDataName;
    }

    @Override
    public boolean select(Object o) {
        if (o instanceof TransportationAnalystProvider) {
            String name = ((TransportationAnalystProvider) o).getNetworkDataName();
            // The provider reports one name, so this is an equality test, not a contains check.
            return name != null && name.equals(networkDataName);
        }
        return false;
    }
}
