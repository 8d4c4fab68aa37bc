/*
 * Iterates service providers through ServiceLoader, either as instances, with failing providers
 * skipped, or as classes, without creating instances.
 */
package com.torrerio.iobjects.common.utils;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过 java.util.ServiceLoader (META-INF/services) 遍历服务实现。
 */
public class SPIUtils {
    private static final Logger logger = LoggerFactory.getLogger(SPIUtils.class);

    private SPIUtils() {
    }

    /**
     * 依次把每个能加载的服务实现实例交给 consumer；加载失败的实现记录日志后跳过。
     */
    public static <T> void foreachRemaining(Class<T> serviceClass, Consumer<? super T> consumer) {
        Iterator<T> iterator = ServiceLoader.load(serviceClass).iterator();
        while (true) {
            T instance;
            // Both hasNext and next can throw ServiceConfigurationError while the loader lazily
            // parses and instantiates providers, so both calls sit inside the try.
            try {
                if (!iterator.hasNext()) {
                    break;
                }
                instance = iterator.next();
            } catch (ServiceConfigurationError e) {
                logger.warn("load service of {} failed: {}", serviceClass.getName(), e.getMessage());
                continue;
            }
            // Exceptions from the consumer are not caught, so they end the iteration.
            consumer.accept(instance);
        }
    }

    /**
     * 依次把每个服务实现的类交给 consumer，不创建实例。
     */
    public static <T> void foreachRemainingClass(Class<T> serviceClass, Consumer<Class<? extends T>> consumer) {
        // Provider.type() gives the class without creating an instance; a configuration error
        // raised by the stream reaches the caller.
        ServiceLoader.load(serviceClass).stream().forEach(provider -> consumer.accept(provider.type()));
    }
}
