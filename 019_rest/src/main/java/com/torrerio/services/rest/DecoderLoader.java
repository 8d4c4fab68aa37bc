/*
 * Builds the list of request decoders from two sources: objects found by service discovery, and
 * beans named in the REST configuration. The constructor keeps a private copy of the bean map and
 * requires a configuration. loadDecoders reads both and returns a new list on each call.
 * Discovered decoders come first, configured ones follow in configuration order, and duplicates
 * are not removed. A configured JsonDecoder also receives resolver beans listed under the
 * "jsonDecoderResolverNames" config entry, and that resolver list is published into the supplied
 * RestContext.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.spi.NameResolver;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Decoder的加载器，支持SPI方式及依赖注入的方式
 * 
 *
 */
class DecoderLoader {

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(DecoderLoader.class);

    /**
     * Looks up the warning and error texts used below by key.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/rest");

    private Map<String, Object> beanMap = null;
    private RestConfig config = null;

    /**
     * Because the map is copied, beans the caller adds to or removes from its own map afterwards
     * are not seen here.
     */
    DecoderLoader(Map<String, Object> springBeanMap, RestConfig restConfig) {
        beanMap = new HashMap<String, Object>();
        beanMap.putAll(springBeanMap);

        // A null configuration is rejected here, so loadDecoders reads config without checking it.
        if (restConfig == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("DecoderLoader.config.null"));
        }
        config = restConfig;
    }

    /**
     * A configured bean that is missing, or that is not a Decoder, is logged and skipped rather
     * than failing the load. A null name list only logs a warning, which leaves just the
     * discovered decoders. restContext is written only when a JsonDecoder with resolver names is
     * configured.
     */
    @SuppressWarnings("unchecked")
    List<Decoder> loadDecoders(RestContext restContext) {
        // 返回值
        List<Decoder> decoders = new ArrayList<Decoder>();

        // 取系统指定的Decoder列表
        List<String> systemDecoderBeanNames = config.getSystemDecoderBeanNames();

        // 采用SPI的方式取出decoder
        NameResolver resolver = new NameResolver();
        ServiceDiscovery discovery = new ServiceDiscovery();
        // Discovered objects that are not Decoder instances are dropped without a warning.
        List<?> discoverDecoders = discovery.discover(resolver, "META-INF/extenions/rest/decoders");

        // 取出SPI发现的Decoder
        if (discoverDecoders != null) {
            for (Object discoverDecoder : discoverDecoders) {
                if (discoverDecoder instanceof Decoder) {
                    decoders.add((Decoder) discoverDecoder);
                }
            }
        }

        // 取系统指定的Decoder，根据配置文件中的名字从Spring Bean中取，取的方式失败则忽略
        if (systemDecoderBeanNames != null) {
            for (int i = 0; i < systemDecoderBeanNames.size(); i++) {
                String systemDecoderName = systemDecoderBeanNames.get(i);
                // A name with no bean, including a null entry in the name list, gives null and
                // takes the warning branch.
                Object systemDecoderSpringBean = beanMap.get(systemDecoderName);
                if (systemDecoderSpringBean == null) {
                    logger.warn(resourceManager.getMessage("DecoderLoader.load.systemDecoder.null", systemDecoderName));
                } else {
                    if (!(systemDecoderSpringBean instanceof Decoder)) {
                        logger.warn(resourceManager.getMessage("DecoderLoader.load.systemDecoder.notDecoder", systemDecoderName));
                    } else {

                        // jsonDecoder专用，为其配置Resolver
                        if (systemDecoderSpringBean instanceof JsonDecoder && config.getRestConfigMap() != null
                                && config.getRestConfigMap().containsKey("jsonDecoderResolverNames")
                                && config.getRestConfigMap().get("jsonDecoderResolverNames") instanceof List) {

                            // The value is only checked to be a List; its elements are used as
                            // bean names as they stand.
                            List<String> jsonDecoderResolverNames = (List) config.getRestConfigMap().get("jsonDecoderResolverNames");
                            // 有配置
                            if (jsonDecoderResolverNames != null && jsonDecoderResolverNames.size() > 0) {
                                // 遍历Resolver
                                List<JsonDecoderResolver> jsonDecoderResolvers = new ArrayList<JsonDecoderResolver>();
                                for (String resolverBeanName : jsonDecoderResolverNames) {
                                    // Null names and names with no bean are skipped without a
                                    // warning, unlike beans of the wrong type below.
                                    if (resolverBeanName == null || beanMap.get(resolverBeanName) == null) {
                                        continue;
                                    }

                                    Object springBean = beanMap.get(resolverBeanName);
                                    if (!JsonDecoderResolver.class.isAssignableFrom(springBean.getClass())) {
                                        logger.warn(resourceManager.getMessage("DecoderLoader.load.JsonDecoderResolver.null", resolverBeanName));
                                    } else {
                                        jsonDecoderResolvers.add((JsonDecoderResolver) springBean);
                                    }
                                }
                                ((JsonDecoder) systemDecoderSpringBean).addResolvers(jsonDecoderResolvers);
                                // Example: names ["a","b"] where only "a" maps to a resolver give
                                // a one-element list, which goes to the decoder and is stored
                                // under "jsonDecoderResolvers". If every name is skipped, an empty
                                // list is still added and stored. A second configured JsonDecoder
                                // would overwrite this context entry.
                                restContext.put("jsonDecoderResolvers", jsonDecoderResolvers);
                            }
                        }

                        // The JsonDecoder is added whether or not any resolvers were found.
                        decoders.add((Decoder) systemDecoderSpringBean);
                    }
                }
            }
        } else {
            logger.warn(resourceManager.getMessage("DecoderLoader.load.systemDecoders.null"));
        }
        return decoders;
    }
}
