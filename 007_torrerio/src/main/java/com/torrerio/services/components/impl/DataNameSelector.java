/*
 * Accepts a 3D provider only when it reports the configured data name as available. A null
 * provider, or one whose isDataAvailable throws RealspaceException, is rejected instead of failing
 * the whole selection.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.RealspaceProvider;

/**
 * 选出提供指定名称三维数据的三维服务提供者。
 */
public class DataNameSelector implements ProviderSelector<RealspaceProvider> {
    private final String dataName;

    /**
     * @param dataName 数据名称
     */
    public DataNameSelector(String dataName) {
        this.dataName = dataName;
    }

    @Override
    public boolean select(RealspaceProvider provider) {
        if (provider == null) {
            return false;
        }
        try {
            return provider.isDataAvailable(dataName);
        } catch (RealspaceException e) {
            return false;
        }
    }
}
