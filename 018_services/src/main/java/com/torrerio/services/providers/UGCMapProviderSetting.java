/*
 * Holds a map provider's configuration as a workspace path plus an array of filtered datasource
 * entries, with plain accessors that store and return the given values unchanged.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

/**
 * 基于工作空间（或一组数据源）的地图服务提供者的配置。
 */
public class UGCMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    private String workspacePath;
    /**
     * The setter keeps the caller's array reference and the getter returns that same array, so
     * changes to its elements show through.
     */
    private FilteredDatasourceInfo[] datasourceInfos;

    public String getWorkspacePath() {
        return workspacePath;
    }

    public void setWorkspacePath(String workspacePath) {
        this.workspacePath = workspacePath;
    }

    public FilteredDatasourceInfo[] getDatasourceInfos() {
        return datasourceInfos;
    }

    public void setDatasourceInfos(FilteredDatasourceInfo[] datasourceInfos) {
        this.datasourceInfos = datasourceInfos;
    }
}
