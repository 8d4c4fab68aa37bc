/*
 * Creates localized cal10n loggers, by default from the common-types message resource.
 */
package com.torrerio.services.util;

import org.slf4j.Logger;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

import ch.qos.cal10n.IMessageConveyor;

/**
 * 取得按资源文本本地化的日志记录器（cal10n LocLogger）。
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * 使用服务公共类型资源文本的日志记录器。
     */
    public static LocLogger getLocLogger(Class<?> clazz) {
        return getLocLogger(clazz, ResourceManager.getCommontypesResource());
    }

    public static LocLogger getLocLogger(Class<?> clazz, IMessageConveyor messageConveyor) {
        // A new factory is built on each call, tying the logger to the given message conveyor.
        return new LocLoggerFactory(messageConveyor).getLocLogger(clazz);
    }

    /**
     * 操作日志记录器，与 OperationResourceManager 一起使用：其文本带 "OPERATION -" 前缀，日志配置据此写入操作日志。
     */
    public static LocLogger getOperationLocLogger(Class<?> clazz, IMessageConveyor messageConveyor) {
        return getLocLogger(clazz, messageConveyor);
    }

    /**
     * 记录异常及其堆栈。
     */
    public static void logException(Logger logger, Throwable e) {
        // The exception message, which may be null, is used as the log text.
        logger.error(e.getMessage(), e);
    }
}
