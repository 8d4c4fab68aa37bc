/*
 * Holds a workspace path in a public field and a datasource list behind a getter and setter, with
 * no defaults or checks on either.
 */
package com.torrerio.services.providers;

import java.util.List;

/**
 * 基于工作空间（或一组数据源）的空间分析服务提供者的配置。
 */
public class UGCSpatialAnalystProviderSetting {

    public String workspacePath;
    private List<FilteredDatasourceInfo> datasourceInfos;

    public List<FilteredDatasourceInfo> getDatasourceInfos() {
        return datasourceInfos;
    }

    /**
     * Keeps the caller's list reference itself, so null is accepted and later edits to that list
     * show through the getter.
     */
    public void setDatasourceInfos(List<FilteredDatasourceInfo> datasourceInfos) {
        this.datasourceInfos = datasourceInfos;
    }
}
