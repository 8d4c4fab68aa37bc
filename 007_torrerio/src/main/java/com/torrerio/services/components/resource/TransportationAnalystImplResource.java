package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n message keys of the transportation analyst component, read from a UTF-8 bundle. A
 * constant name is its own bundle key.
 */
@BaseName("com.torrerio.services.components.TransportationAnalystImplResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum TransportationAnalystImplResource {

    /**
     * 释放交通网络分析提供者时出现异常
     */
    DISPOSE_PROVIDER_EXCEPTION,

    /**
     * 交通网络分析提供者已释放
     */
    DISPOSE_PROVIDER_SUCCESS,

    /**
     * 交通网络分析提供者不支持释放
     */
    DISPOSE_UNSUPPORTED,

    /**
     * 发现无效的交通网络分析提供者
     */
    INVALID_PROVIDER_FOUND,

    /**
     * 网络数据名称不存在
     */
    NOEXIST_NETWORK_DATA_NAME,

    /**
     * 没有有效的交通网络分析提供者
     */
    NO_VALID_PROVIDER_FOUND,

    /**
     * 组件上下文为空
     */
    NULL_COMPONENT_CONTEXT,

    /**
     * 网络数据名称为空
     */
    NULL_NETWORK_DATA_NAME,

    /**
     * 交通网络分析提供者列表为空
     */
    NULL_PROVIDER_LIST,

    /**
     * 网络数据名称重复
     */
    SAME_NETWORK_DATA_NAME
}
