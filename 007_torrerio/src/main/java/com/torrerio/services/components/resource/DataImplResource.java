package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n message keys of the data component, read from a UTF-8 bundle. A constant name is its own
 * bundle key.
 */
@BaseName("com.torrerio.services.components.DataImplResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum DataImplResource {

    /**
     * 获取适配器时类型参数为空
     */
    ARGUMENT_CLZ_NULL,

    /**
     * 构造数据服务组件时上下文为空
     */
    CONSTRUCT_CONTEXT_NULL,

    /**
     * 初始化数据上下文时找不到参数类型对应的对象
     */
    DATACONTEXT_INIT_ARGUMENTTYPE_OBJECTNOTFOUND,

    /**
     * 初始化数据上下文时参数非法
     */
    DATACONTEXT_INIT_ARGUMENT_ILLEGAL,

    /**
     * 初始化数据上下文失败
     */
    DATACONTEXT_INIT_INITIALIZE_FAILED,

    /**
     * 初始化数据上下文时对象不存在
     */
    DATACONTEXT_INIT_OBJECT_NOTEXIST,

    /**
     * 释放资源时出现异常
     */
    DISPOSE_EXCEPTION,

    /**
     * 找不到数据源对应的数据服务提供者
     */
    GETPROVIDER_NULL,

    /**
     * 数据不可编辑
     */
    NOTEDITABLE,

    /**
     * 数据服务提供者不支持批量编辑
     */
    NOTSUPPORTBATCHEDIT
}
