package com.torrerio.services.event;

import com.torrerio.services.components.commontypes.DatasourceInfo;

/**
 * 数据源信息修改后的监听器接口
 * 
 */
public interface DatasourceInfoChangedListener {
    /**
     * 当数据源信息修改后，调用改方法监听；一般来说，当调用 `DatasourceConnector` 连接接口的 `setDatasourceInfo` 方法将某个、某些数据源信息进行更改时会派生出该方法。
     * 
     * @param oldInfo 被修改前数据源信息，该信息中会包含修改前的数据源信息，如：数据源名称、数据源类型、服务地址、登录用户名、登录密码等字段。
     * @param newInfo 被修改后的数据源信息，该信息中会包含修改后的数据源信息，如：数据源名称、数据源类型、服务地址、登录用户名、登录密码等字段。
     */
    void onDatasourceInfoChanged(DatasourceInfo oldInfo, DatasourceInfo newInfo);
}
