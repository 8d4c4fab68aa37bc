/*
 * Builds the list of response encoders from two sources: objects found by service discovery under
 * the encoders extension path, then beans whose names the REST configuration lists. The
 * constructor keeps a private copy of the bean map. loadEncoders reads that copy together with the
 * configuration and returns a new list on each call. Unlike the decoder loader, there is no
 * resolver handling and no context argument.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.spi.NameResolver;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Encoder的加载器，支持SPI方式及依赖注入的方式
 * 
 *
 */
@SuppressWarnings("unchecked")
class EncoderLoader {

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(EncoderLoader.class);

    private ResourceManager resourceManager = new ResourceManager("resource/rest");

    private Map<String, Object> beanMap = null;
    private RestConfig config = null;

    /**
     * The configuration is stored as given with no null check, and loadEncoders reads it first.
     */
    EncoderLoader(Map<String, Object> springBeanMap, RestConfig restConfig) {
        beanMap = new HashMap<String, Object>();
        beanMap.putAll(springBeanMap);
        config = restConfig;

    }

    /**
     * 将系统支持的Encoder载入机器
     * 
     * @return 返回Encoder对象的列表
     */
    List<Encoder> loadEncoders() {
        // 返回值
        List<Encoder> encoders = new ArrayList<Encoder>();

        // 取系统指定的Encoder列表
        List<String> systemEncoderBeanNames = config.getSystemEncoderBeanNames();

        // 采用SPI的方式取出
        NameResolver resolver = new NameResolver();
        ServiceDiscovery discovery = new ServiceDiscovery();
        // Only discovered objects that are Encoder instances are kept; the rest are dropped
        // without a warning.
        List<?> discoverEncoders = discovery.discover(resolver, "META-INF/extenions/rest/encoders");

        // 取出SPI发现的Encoder
        if (discoverEncoders != null) {
            for (Object discoverEncoder : discoverEncoders) {
                if (discoverEncoder instanceof Encoder) {
                    encoders.add((Encoder) discoverEncoder);
                }
            }
        }

        // 取系统指定的Encoder，根据配置文件中的名字从Spring Bean中取，取的方式失败则忽略，此处不对重名的encoder做处理
        if (systemEncoderBeanNames != null) {
            // Names are handled in configuration order, so configured encoders follow the
            // discovered ones in the result. A missing bean, or a bean of another type, is logged
            // and skipped. A null name list only logs a warning, which leaves just the discovered
            // encoders.
            for (int i = 0; i < systemEncoderBeanNames.size(); i++) {
                String systemEncoderName = systemEncoderBeanNames.get(i);
                Object systemEncoderSpringBean = beanMap.get(systemEncoderName);
                if (systemEncoderSpringBean == null) {
                    logger.warn(resourceManager.getMessage("EncoderLoader.load.systemEncoder.null", systemEncoderName));
                } else {
                    if (!(systemEncoderSpringBean instanceof Encoder)) {
                        logger.warn(resourceManager.getMessage("EncoderLoader.load.notEncoder", systemEncoderName));
                    } else {
                        encoders.add((Encoder) systemEncoderSpringBean);
                    }
                }
            }
        } else {
            logger.warn(resourceManager.getMessage("EncoderLoader.load.systemEncoders.null"));
        }
        return encoders;
    }
}
