/*
 * Configuration for a data provider that serves either one workspace or a set of listed
 * datasources. It holds a workspace path and a list of filtered datasource descriptions. The
 * getters return the stored values and the setters replace them.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataProviderSetting;

import java.util.List;

/**
 * 基于工作空间（或一组数据源）的数据服务提供者的配置。
 */
public class UGCDataProviderSetting extends DataProviderSetting {
    private static final long serialVersionUID = 1L;

    private String workspacePath;
    private List<FilteredDatasourceInfo> datasourceInfos;

    public String getWorkspacePath() {
        return workspacePath;
    }

    public void setWorkspacePath(String workspacePath) {
        this.workspacePath = workspacePath;
    }

    public List<FilteredDatasourceInfo> getDatasourceInfos() {
        return datasourceInfos;
    }

    public void setDatasourceInfos(List<FilteredDatasourceInfo> datasourceInfos) {
        this.datasourceInfos = datasourceInfos;
    }
}
