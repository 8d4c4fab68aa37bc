/*
 * Declares cal10n message keys for data source connection results; each constant name is a key in
 * the UTF-8 zh_CN bundle resource.datasourceConnection.
 */
package com.torrerio.server.config.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 数据源连接测试提供,中文资源字符串
 *
 */

@BaseName("resource.datasourceConnection")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum DatasourceConnectionResource {

    DATABASE_CONNECTION_FAIL,///< 数据库连接失败：
    SERVICE_STORAGE_CONNECTION_FAIL,  ///< 服务存储地址连接失败：
    SERVICE_STORAGE_CONNECTION_SUCCESS  ///< 服务存储连接成功！

}
