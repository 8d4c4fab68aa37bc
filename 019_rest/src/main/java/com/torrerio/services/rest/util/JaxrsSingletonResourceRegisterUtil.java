/*
 * Registers a JAX-RS resource class with a Jersey ResourceConfig and binds a supplied object to
 * that class through HK2, so that object is what gets injected for it. One Binder per
 * ResourceConfig collects every class/instance pair; it is stored as a configuration property
 * keyed by the Binder class name, so later calls find and reuse it instead of registering another.
 * configure binds whatever pairs the list holds when HK2 invokes it.
 */
package com.torrerio.services.rest.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;

/**
 * 向Jaxrs注册单例资源的工具类。
 */
public final class JaxrsSingletonResourceRegisterUtil {
    /**
     * Collects the pairs for one ResourceConfig and binds them all when HK2 configures it.
     */
    private static class Binder extends AbstractBinder {
        private List<Pair<?>> pairs = new LinkedList<Pair<?>>();

        @Override
        protected void configure() {
            // Each pair binds through its own typed method, so a pair's instance and class keep
            // matching generic types.
            pairs.forEach(pair -> pair.bindInstance(this));
        }

    }

    /**
     * Links a resource class with the instance to bind to it; the type parameter ties the two
     * together at compile time.
     */
    private static class Pair<T> {
        public Class<T> clz;

        T instance;

        void bindInstance(AbstractBinder binder) {
            binder.bind(instance).to(clz);
        }
    }

    private JaxrsSingletonResourceRegisterUtil() {
    }

    /**
     * 向Jaxrs注册单例资源。
     *
     * @param resourceConfig ResourceConfig
     * @param clz Class<T>
     * @param resoruceInstance T
     * @return ResourceConfig
     */
    public static <T> ResourceConfig register(ResourceConfig resourceConfig, Class<T> clz, T resoruceInstance) {
        // Builds a programmatic resource model from the annotations on clz.
        resourceConfig.registerResources(Resource.builder(clz).build());
        Pair<T> pair = new Pair<T>();
        pair.instance = resoruceInstance;
        pair.clz = clz;
        String name = Binder.class.getName();
        // Lookup-or-create: the first call for a ResourceConfig registers a new Binder and records
        // it as a property; later calls get the same Binder and only append their pair.
        Binder binder = Optional.ofNullable((Binder) resourceConfig.getProperty(name)).orElseGet(() -> {
            Binder binderInner = new Binder();
            resourceConfig.register(binderInner);
            Map<String, Object> map = new HashMap<>();
            map.put(name, binderInner);
            resourceConfig.addProperties(map);
            return binderInner;
        });

        binder.pairs.add(pair);
        return resourceConfig;
    }
}
