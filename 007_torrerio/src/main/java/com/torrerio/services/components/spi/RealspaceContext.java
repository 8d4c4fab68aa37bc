/*
 * Holds the settings and properties of a realspace service, and turns each provider setting into a
 * provider object by reflection. Callers fill it through the constructor or setProviderSettings,
 * then call getProviders. That call builds the providers once and keeps them in the providers
 * field for later calls; setProviders replaces that list directly. Free-form string properties
 * live in a separate map that setProperties only adds to. A failure to build a provider is logged
 * as a localized warning, and that setting is skipped.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Realspace service context.
 * 实景数据服务上下文的实现类。
 */
public class RealspaceContext {
    /**
     * Message key shared by four of the catch blocks in getProviders.
     */
    private static final String initFailedKey = "RealspaceContext.getProviders.init.failed";

    /**
     * Built providers; a non-empty list here makes getProviders skip construction entirely.
     */
    private java.util.List<RealspaceProvider> providers = new java.util.ArrayList<RealspaceProvider>();

    private List<RealspaceProviderSetting> providerSettings = new ArrayList<RealspaceProviderSetting>();

    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Message texts use the JVM default locale as it is when the class is loaded.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(
            Locale.getDefault());

    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
            messageConveyor);

    static LocLogger logger = locLoggerFactory.getLocLogger(RealspaceContext.class);

    /* resource */
    private static ResourceManager resourceManager = new ResourceManager(
            "resource/realspace_spi");

    /**
     * 用来获取实景数据服务提供者设置列表。
     * @return 实景数据服务提供者设置列表。
     */
    public List<RealspaceProviderSetting> getProviderSettings() {
        // Returns a shallow copy, so adding or removing entries on the result leaves the context
        // unchanged; the setting objects themselves are shared.
        return copyList(this.providerSettings);
    }

    /**
     * 设置实景数据服务提供者设置列表。
     * @param value 实景数据提供者设置列表。
     */
    public void setProviderSettings(List<RealspaceProviderSetting> value) {
        // Stores a shallow copy; a null argument makes the stored list null.
        this.providerSettings = copyList(value);
    }

    /**
     * 创建 RealspaceContext 实例。
     */
    public RealspaceContext() {
        super();
    }

    /**
     * 使用指定的实景数据服务提供者设置列表创建 RealspaceContext 实例。
     * @param providerSettings 实景数据服务提供者设置列表。
     */
    public RealspaceContext(List<RealspaceProviderSetting> providerSettings) {
        super();
        // Unlike setProviderSettings, keeps the caller's list itself, so later changes to that
        // list are seen by getProviders.
        this.providerSettings = providerSettings;
    }

    /**
     * 用来设置实景数据服务上下文的属性。
     * @param properties 实景数据服务上下文的属性。
     */
    public final void setProperties(Map<String, String> properties) {
        // Merges into the existing map: a new value replaces an old one only when the keys match,
        // and other keys stay. Null or empty input changes nothing.
        if (properties != null && properties.size() > 0)
            this.properties.putAll(properties);
    }

    /**
     * 用来获取实景数据服务上下文的某一个属性值。
     * @param name 实景数据服务上下文的属性名称。
     * @return 属性值。
     */
    public final String getProperty(String name) {
        return this.properties.get(name);
    }

    /**
     * 获取实景数据服务上下文的所有属性名称。
     * @return 所有属性名称。
     */
    public final List<String> getPropertyNames() {
        // The names are copied into a new list whose order follows HashMap iteration, which is not
        // defined.
        Set<String> names = this.properties.keySet();
        List<String> propertyNames = new ArrayList<String>();
        propertyNames.addAll(names);

        return propertyNames;
    }

    /**
     * 获取实景数据服务提供者列表。
     * 操作步骤如下：
     * <ol>
     * <li>将传入的实景设置作为参数，利用反射获取相应的实景数据服务提供者实例。</li>
     * <li>把这些服务提供者实例添加成列表返回。</li>
     * </ol>
     * @return 实景数据服务提供者列表。
     */
    public List<RealspaceProvider> getProviders() {
        // A list that was already built or set is returned as the same object rather than a copy,
        // and the settings are not read again; an empty list triggers a rebuild.
        if (this.providers != null && this.providers.size() > 0) {
            return this.providers;
        }

        for (RealspaceProviderSetting setting : this.providerSettings) {
            RealspaceProvider instance = null;
            try {
                // Looks up a constructor whose single parameter type is exactly the setting's
                // runtime class. A setting subclass therefore needs a matching constructor of its
                // own; otherwise NoSuchMethodException is thrown and logged.
                Object realspaceInstance = Class.forName("com.torrerio.services.providers.UGCRealspaceProvider").getDeclaredConstructor(setting
                        .getClass()).newInstance(setting);
                // An object that does not implement RealspaceProvider is dropped without a log
                // entry.
                if (realspaceInstance instanceof RealspaceProvider) {
                    instance = (RealspaceProvider) realspaceInstance;
                    if (this.providers == null) {
                        this.providers = new java.util.ArrayList<RealspaceProvider>();
                    }
                    this.providers.add(instance);
                }
            } catch (InstantiationException e) {
                // Each failure is logged with the exception's cause, which may be null, and the
                // loop moves on to the next setting.
                logger.warn(resourceManager.getMessage(initFailedKey, e
                        .getMessage()), e.getCause());
            } catch (IllegalAccessException e) {
                logger.warn(resourceManager.getMessage(
                        "RealspaceContext.getProviders.construct.failed", e
                                .getMessage()), e.getCause());
            } catch (ClassNotFoundException e) {
                logger.warn(resourceManager.getMessage(
                        "RealspaceContext.getProviders.object.notExist", e
                                .getMessage()), e.getCause());
            } catch (IllegalArgumentException e) {
                // This message takes no argument, so the exception text itself is not included.
                logger
                        .warn(
                                resourceManager
                                        .getMessage("RealspaceContext.getProviders.argument.illegal"),
                                e.getCause());
            } catch (SecurityException e) {
                logger.warn(resourceManager.getMessage(initFailedKey, e
                        .getMessage()), e.getCause());
            } catch (InvocationTargetException e) {
                logger.warn(resourceManager.getMessage(initFailedKey, e
                        .getMessage()), e.getCause());
            } catch (NoSuchMethodException e) {
                logger.warn(resourceManager.getMessage(initFailedKey, e
                        .getMessage()), e.getCause());
            }
        }
        // On the building path the caller gets a fresh copy of the stored list. With no settings,
        // or when every setting fails, the copy is empty.
        java.util.List<RealspaceProvider> result = new java.util.ArrayList<RealspaceProvider>();
        if (this.providers != null) {
            result.addAll(this.providers);
        }

        return result;
    }

    /**
     * 设置实景数据服务提供者列表。
     * @param providers 实景数据服务提供者列表。
     */
    public void setProviders(List<RealspaceProvider> providers) {
        // Stores a shallow copy; passing null or an empty list makes the next getProviders build
        // from the settings again.
        this.providers = copyList(providers);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private List copyList(List list) {
        List result;
        if (list == null) {
            result = null;
        } else {
            result = new ArrayList();
            for (Object object : list) {
                result.add(object);
            }
        }
        return result;
    }

}
