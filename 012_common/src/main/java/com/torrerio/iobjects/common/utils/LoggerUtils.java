/*
 * Hands out one cached SLF4J logger per class and logs through it, also echoing each message to
 * standard output.
 */
package com.torrerio.iobjects.common.utils;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerUtils {
    private static final Logger logger = LoggerFactory.getLogger(LoggerUtils.class);
    private static final Map<Class, Logger> loggerCache = new ConcurrentHashMap<>();

    private LoggerUtils() {
    }

    /**
     * 获取日志记录器
     *
     * @param clazz 类
     * @return 该类对应的日志记录器
     */
    public static Logger getLogger(Class clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            // computeIfAbsent creates each class's logger once; if creation throws, the error is
            // logged and null is returned.
            return loggerCache.computeIfAbsent(clazz, LoggerFactory::getLogger);
        } catch (Throwable err) {
            logger.error(err.getMessage(), err);
            return null;
        }
    }

    public static void error(Class clazz, Throwable err) {
        // Objects.requireNonNull turns a null class, or a logger that could not be created, into a
        // NullPointerException before anything is logged.
        Objects.requireNonNull(getLogger(clazz)).error(err.getMessage(), err);
        // Only the message goes to standard output, not the stack trace.
        System.out.println(err.getMessage());
    }

    public static void error(Class clazz, String err) {
        Objects.requireNonNull(getLogger(clazz)).error(err);
        System.out.println(err);
    }

    public static void warn(Class clazz, String err) {
        Objects.requireNonNull(getLogger(clazz)).warn(err);
        System.out.println(err);
    }

    public static void warn(Class clazz, Throwable err) {
        // Passing the throwable lets SLF4J record its stack trace along with the message.
        Objects.requireNonNull(getLogger(clazz)).warn(err.getMessage(), err);
        System.out.println(err.getMessage());
    }

    public static void info(Class clazz, String err) {
        Objects.requireNonNull(getLogger(clazz)).info(err);
        System.out.println(err);
    }
}
