package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

/**
 * <p>DataSourceFactory 接口。
 * 定制数据源的打开机制时可实现该接口。
 * </p>
 */

public interface DataSourceFactory {

    /**
     * 打开数据源。
     * @param dscInfo 数据源连接信息
     * @return Datasource
     */
    Datasource openDatasource(DatasourceConnectionInfo dscInfo);

    /**
     * 打开或创建数据源。
     * @param dscInfo 数据源连接信息
     * @return Datasource
     */
    Datasource openOrCreateDatasource(DatasourceConnectionInfo dscInfo);
}
