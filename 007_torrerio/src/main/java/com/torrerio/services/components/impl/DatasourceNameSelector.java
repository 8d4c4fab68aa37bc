/*
 * Accepts a DataProvider whose datasource list has an entry with exactly the configured name; any
 * other object, a null list, and null entries or names never match.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.ProviderSelector;

import java.util.List;

/**
 * 选出提供指定名称数据源的数据服务提供者，名称区分大小写。
 */
public class DatasourceNameSelector implements ProviderSelector<Object> {
    private final String datasourceName;

    /**
     * @param datasourceName 数据源名称
     */
    public DatasourceNameSelector(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    @Override
    public boolean select(Object o) {
        if (o instanceof DataProvider) {
            List<DatasourceInfo> infos = ((DataProvider) o).getDatasourceInfos();
            if (infos != null) {
                for (DatasourceInfo info : infos) {
                    // equals is case sensitive, so "World" does not select a provider offering
                    // "world"; a null datasourceName never matches because equals(null) is false.
                    if (info != null && info.name != null && info.name.equals(datasourceName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
