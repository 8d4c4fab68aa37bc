/*
 * Builds providers, components and interface servlets from their settings by loading each named
 * class and creating it with its no-argument constructor. Providers and components are built from
 * a deep copy of their setting whose replaceable fields are filled from a copy of the global
 * properties, and that same properties map goes into the context each one receives. Providers and
 * interfaces that fail throw InvalidConfigException, while a component that fails is logged and
 * comes back as null. The properties are copied both when they are set and when each build reads
 * them, so a build never shares the stored map.
 */
package com.torrerio.server.impl;

import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

import org.slf4j.cal10n.LocLogger;

/**
 * 服务 bean 的构造者：按设置创建提供者、组件和接口对象，并注入它们的上下文。
 * 设置中可替换的字段先用全局属性替换，所用的是设置的深拷贝，不改动配置本身。
 */
public class ServiceBeanBuilder {
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(ServiceBeanBuilder.class, resourceManager);

    /**
     * Checks a component class against its context and providers before any instance is created.
     */
    private final ComponentAssembleValidator validator = new ComponentAssembleValidator();
    private Map<String, String> globalProperties = new HashMap<String, String>();

    public void setGlobalProperties(Map<String, String> globalProperties) {
        // A null map becomes an empty one, and the copy keeps later changes to the caller's map
        // out of the builder.
        this.globalProperties = globalProperties == null ? new HashMap<String, String>()
                : new HashMap<String, String>(globalProperties);
    }

    public Map<String, String> getGlobalProperties() {
        // Each build works on its own copy, so nothing done with the returned map changes the
        // stored properties.
        return new HashMap<String, String>(globalProperties);
    }

    /**
     * 创建提供者。returnProviderOnly 为 false 时，实现了 ConfigValidatable 的提供者还要通过配置检查。
     *
     * @throws InvalidConfigException 类不存在、无法实例化或配置检查不通过
     */
    public Object buildProvider(ProviderSetting providerSetting, List<Object> innerProviders, boolean returnProviderOnly)
            throws InvalidConfigException {
        logger.info(Resource.ProviderCreating, providerSetting.name);
        // The copy takes the property substitution, so the configured setting keeps its unreplaced
        // values.
        ProviderSetting setting = ServerImplTool.deepCopyProviderSetting(providerSetting);
        Map<String, String> properties = getGlobalProperties();
        ServerImplTool.setReplaceableFieldWithGlobalProperty(setting, properties);
        // Throws InvalidConfigException if the class cannot be found or instantiated.
        Object provider = newInstance(setting.type, Resource.ProviderCreateFailed, setting.name);
        // The context gets the copied setting, the inner providers and the same properties map
        // that was used for substitution.
        if (provider instanceof ProviderContextAware) {
            try {
                ((ProviderContextAware) provider).setProviderContext(new DefaultProviderContext(setting, innerProviders, properties));
            } catch (RuntimeException e) {
                // A provider refused here (its licence, its settings) is skipped like one that can't be created.
                throw new InvalidConfigException(resourceManager.getMessage(Resource.ProviderCreateFailed, setting.name, e.getMessage()), e);
            }
        }
        // When returnProviderOnly is true the validate step is skipped; otherwise any exception
        // from validate passes to the caller and no provider is returned.
        if (!returnProviderOnly && provider instanceof ConfigValidatable) {
            ((ConfigValidatable) provider).validate();
        }
        logger.info(Resource.ProviderCreated, setting.name);
        return provider;
    }

    /**
     * 创建组件。许可不允许、类不存在或提供者不满足组件要求时记录原因并返回 null。
     */
    public Object buildComponent(ComponentSetting componentSetting, List<Object> providers, ClusterSetting clusterSetting) {
        logger.info(Resource.ComponentCreating, componentSetting.name);
        // The licence check runs on the original setting, before any copy or substitution is made.
        if (!ServerImplTool.isComponentLegal(componentSetting)) {
            logger.warn(Resource.ComponentInvalidLicense);
            return null;
        }
        ComponentSetting setting = ServerImplTool.deepCopyComponentSetting(componentSetting);
        Map<String, String> properties = getGlobalProperties();
        ServerImplTool.setReplaceableFieldWithGlobalProperty(setting, properties);
        // safeClassForName gives null instead of throwing, and that null is what the check below
        // relies on.
        Class<?> componentClass = Tool.safeClassForName(setting.type);
        if (componentClass == null) {
            logger.warn(Resource.ComponentClassNotFound, setting.type);
            return null;
        }
        DefaultComponentContext context = new DefaultComponentContext(setting, providers, properties);
        // The cluster setting is stored on the context as given; it is not copied.
        context.setClusterSetting(clusterSetting);
        Object component;
        try {
            // Validation runs before instantiation, so a component that fails it is never created;
            // validator failures, reflection failures and constructor exceptions all end in a
            // warning and a null result.
            validator.validateComponent(context, componentClass);
            component = componentClass.newInstance();
        } catch (ComponentAssembleException | ReflectiveOperationException | RuntimeException e) {
            logger.warn(Resource.ComponentCreatedFailed, setting.name, e.getMessage());
            return null;
        }
        // The context is injected only after the instance exists, and components that are not
        // ComponentContextAware get none.
        if (component instanceof ComponentContextAware) {
            ((ComponentContextAware) component).setComponentContext(context);
        }
        logger.info(Resource.ComponentCreated, setting.name);
        return component;
    }

    /**
     * 创建接口的 servlet。servlet 尚未 init，接口上下文由服务实例在 init 之后交给它。
     *
     * @throws InvalidConfigException 类不存在、无法实例化或不是 Servlet
     */
    public Servlet buildInterface(InterfaceSetting interfaceSetting) throws InvalidConfigException {
        Object object = newInstance(interfaceSetting.type, Resource.InterfaceCreateFailed, interfaceSetting.name);
        // A class can load and instantiate but still not be a Servlet; the message then carries
        // the configured type name.
        if (!(object instanceof Servlet)) {
            throw new InvalidConfigException(resourceManager.getMessage(Resource.InterfaceCreateFailed.name())
                    + ": " + interfaceSetting.type);
        }
        return (Servlet) object;
    }

    /**
     * Shared by buildProvider and buildInterface; failedMessage is filled with the setting's name
     * and the reason.
     */
    private Object newInstance(String className, Resource failedMessage, String name) throws InvalidConfigException {
        Class<?> clz = Tool.safeClassForName(className);
        if (clz == null) {
            throw new InvalidConfigException(resourceManager.getMessage(failedMessage, name, "class not found: " + className));
        }
        try {
            return clz.newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            throw new InvalidConfigException(resourceManager.getMessage(failedMessage, name, e.getMessage()), e);
        }
    }
}
