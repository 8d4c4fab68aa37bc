/*
 * Builds a map from names to instances once, during construction. A Spring XML context is loaded
 * from the classpath and each ClusterBeanInfo definition in it is read. The class named by that
 * definition's type is created through its no-arg constructor, and the context is then closed.
 * getBean searches only these created instances, not the Spring context.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ClusterBeanInfo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.ClassUtils;

/**
 * 集群功能实现所需要的值类型bean的简单工厂
 * 
 */
public class ClusterBeanFactory {
    private final static String defaultConfigPath = "com/torrerio/services/cluster/clusterBean.xml";
    /**
     * Keyed by Spring bean id. The values are instances of each ClusterBeanInfo type, not the
     * ClusterBeanInfo objects themselves. Iteration order is a HashMap's, so it is unspecified.
     */
    Map<String, Object>         beans             = new HashMap<String, Object>();

    /**
     * 从配置文件路径传入spring配置文件的classpath下的路径
     * 
     * @param configFilePath
     *            配置文件路径
     */
    public ClusterBeanFactory(String configFilePath) {
        ClassPathXmlApplicationContext beanFactory = new ClassPathXmlApplicationContext(configFilePath);
        try {
            registerBeans(beanFactory);
        } finally {
            // The context is only needed to read the definitions and is closed even if
            // registration throws; the instances are built by reflection, not by the context.
            beanFactory.close();
        }
    }

    /**
     * 构造默认ClusterBeanFactory
     */
    public ClusterBeanFactory() {
        ClassPathXmlApplicationContext beanFactory = new ClassPathXmlApplicationContext(defaultConfigPath);
        try {
            registerBeans(beanFactory);
        } finally {
            beanFactory.close();
        }
    }

    private void registerBeans(ApplicationContext beanFactory) {
        registerNamedBeans(beanFactory.getBeanNamesForType(ClusterBeanInfo.class), beanFactory);
    }

    private void registerNamedBeans(String[] beanIds, ApplicationContext beanFactory) {
        if (beanIds == null || beanIds.length == 0) {
            return;
        }
        for (String id : beanIds) {
            if (beans.containsKey(id)) {
                continue;
            }
            ClusterBeanInfo beanInfo = beanFactory.getBean(id, ClusterBeanInfo.class);
            // The Spring bean id is copied into the info so registerBean can use it as the map
            // key.
            beanInfo.setName(id);
            registerBean(beanInfo, beanFactory);
        }
    }

    void registerBean(ClusterBeanInfo beanInfo, ApplicationContext beanFactory) {
        String typeName = beanInfo.getType();
        String beanId = beanInfo.getName();
        // A null id or an id already in the map is skipped, so the first registration of an id
        // wins.
        if (beanId == null) {
            return;
        } else if (beans.get(beanId) != null) {
            // 已经存在的bean，不能再重新注册
            return;
        }

        Object bean = createBean(beanId, typeName);
        if (bean != null) {
            beans.put(beanId, bean);
        }
    }

    @SuppressWarnings("rawtypes")
    Object createBean(String id, String typeName) {
        Object bean = null;
        // A missing class, a linkage error, an abstract type or an inaccessible constructor all
        // yield null, and registerBean then stores nothing, so such a definition is left out
        // without an error.
        Class clazz = loadClass(typeName);
        if (clazz == null) {
            return null;
        }
        try {
            bean = clazz.newInstance();
        } catch (InstantiationException ex) {
            return null;
        } catch (IllegalAccessException ex) {
            return null;
        }

        return bean;
    }

    private Class<?> loadClass(String typeName) {
        Object bean = null;
        try {
            // Resolves the name with the current thread's context class loader.
            bean = ClassUtils.forName(typeName, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e1) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
        return (Class<?>) bean;
    }

    /**
     * 由类型获取bean
     * 
     * @param clz
     *            指定bean类型
     * @return bean
     */
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clz) {
        if (clz == null) {
            throw new IllegalArgumentException("clz null");
        }

        // Returns the first instance assignable to clz, or null when none match. With several
        // matches, HashMap order decides which one is returned.
        for (Object bean : beans.values()) {
            if (clz.isInstance(bean)) {
                return clz.cast(bean);
            }
        }

        return null;
    }
}
