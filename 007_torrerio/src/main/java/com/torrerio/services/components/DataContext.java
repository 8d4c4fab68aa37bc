/*
 * Data service component context that holds one DataConfig, a list of DataProvider instances and a
 * string property map. Providers arrive either directly through setProviders or from
 * DataProviderSetting objects, whose implementation class is found through service discovery and
 * built by reflection. Type lookups cast each stored provider, and getProvider narrows them with
 * selectors before picking one. destroy disposes the providers that support it.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.resource.DataImplResource;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.DataProviderSetting;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderInfo;
import com.torrerio.services.components.spi.ProviderInfoResolver;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;

/**
 * Data服务组件上下文实现类
 *
 */
@Deprecated
public class DataContext implements ComponentContext {
    private DataConfig config = null;
    private List<DataProvider> providers = new ArrayList<DataProvider>();
    private List<DataProviderSetting> providerSettings = new ArrayList<DataProviderSetting>();

    /**
     * Shared by all instances; it resolves the message keys for argument errors and the logger's
     * warnings.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.DataImplResource");

    private static LocLogger logger = LogUtil.getLocLogger(DataContext.class, resourceManager);

    public void setConfig(DataConfig value) {
        config = value;
    }

    public DataConfig getConfig() {
        return this.config;
    }

    /**
     * 使用指定的数据提供者设置，通过其注册的实现类构造provider并加入provider列表
     *
     * @param settings
     */
    public void setDataProviderSettings(List<DataProviderSetting> settings) {
        // Only the settings list is replaced; providers built earlier or added through
        // setProviders stay, and the new ones are appended after them.
        providerSettings.clear();
        providerSettings.addAll(settings);
        initProviders();
    }

    private void initProviders() {
        for (DataProviderSetting setting : providerSettings) {
            Object provider = null;
            try {

                // The setting's runtime class name is the key matched against each discovered
                // provider's parameter type.
                String providerClassName = this.findImplementationClass(setting.getClass().getName());

                if (providerClassName != null) {
                    Constructor constructor = null;
                    Class clz = Class.forName(providerClassName);
                    // Needs a constructor whose parameter type is exactly the setting's class;
                    // when none exists, NoSuchMethodException is caught and logged below.
                    constructor = clz.getDeclaredConstructor(setting.getClass());
                    if (constructor != null) {
                        provider = constructor.newInstance(setting);
                    }

                    // An instance of any other type is dropped without logging.
                    if (provider instanceof DataProvider) {
                        providers.add((DataProvider) provider);
                    }
                } else {
                    // Stops the whole loop, so later settings are never built, whereas the
                    // exceptions below skip only the current setting.
                    logger.warn(DataImplResource.DATACONTEXT_INIT_ARGUMENTTYPE_OBJECTNOTFOUND, setting.getClass().getName());
                    // 未找到实现类时停止初始化其余的设置
                    break;
                }
            } catch (InstantiationException e) {
                logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
            } catch (IllegalAccessException e) {
                logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
            } catch (ClassNotFoundException e) {
                logger.warn(DataImplResource.DATACONTEXT_INIT_OBJECT_NOTEXIST, e.getMessage());
            } catch (IllegalArgumentException e) {
                logger.warn(DataImplResource.DATACONTEXT_INIT_ARGUMENT_ILLEGAL, e.getMessage());
            } catch (SecurityException e) {
                logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
            } catch (InvocationTargetException e) {
                logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
            } catch (NoSuchMethodException e) {
                logger.warn(DataImplResource.DATACONTEXT_INIT_INITIALIZE_FAILED, e.getMessage());
            }
        }
    }

    public List<DataProvider> getProviders() {
        // Returns a copy, so callers cannot change the internal list.
        List<DataProvider> result = new ArrayList<DataProvider>();
        if (providers != null) {
            result.addAll(providers);
        }
        return result;
    }

    private String findImplementationClass(String argumentType) {
        ServiceDiscovery serviceDiscovery = new ServiceDiscovery();
        // Discovery runs again on every call; the first entry whose parameter type matches wins,
        // and null means no match.
        List<ProviderInfo> providerInfos = serviceDiscovery.discover(new ProviderInfoResolver(), "META-INF/extensions/providers");
        String implementationClass = null;
        for (ProviderInfo providerInfo : providerInfos) {
            if (argumentType.equals(providerInfo.getParamType())) {
                implementationClass = providerInfo.getImplementation();
                break;
            }
        }
        return implementationClass;
    }

    @Override
    public <T> T getConfig(Class<T> clz) {
        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
        }
        if (config != null) {
            // clz.cast throws ClassCastException if the stored config is not of the requested
            // type.
            return clz.cast(config);
        }
        return null;
    }

    @Override
    public <T> T getProvider(Class<T> clz, List<ProviderSelector> selectors) {
        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
        }

        List<Object> selected = new ArrayList<Object>();
        Object ret = null;
        for (Object provider : this.getProviders(clz)) {

            // With null selectors every provider of the type is a candidate; otherwise a provider
            // must pass every selector, checking stops at the first rejection, and an empty
            // selector list accepts all.
            if (selectors != null) {
                boolean pass = true;
                for (ProviderSelector selector : selectors) {
                    if (!selector.select(provider)) {
                        pass = false;
                        break;
                    }
                }
                if (!pass) {
                    continue;
                } else {
                    selected.add(provider);
                }
            } else {
                selected.add(provider);
            }
        }

        if (selected.size() > 0) {
            // Chooses among the matches by taking (int) Tool.getRandom() modulo their count; no
            // match leaves the result null.
            ret = selected.get((int)Tool.getRandom() % selected.size());
        }
        return (T)ret;
    }

    @Override
    public <T> List<T> getProviders(Class<T> clz) {
        if (clz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(DataImplResource.ARGUMENT_CLZ_NULL));
        }

        List<T> ret = new ArrayList<T>();
        if (providers != null) {
            for (Object provider : providers) {
                try {
                    // A provider not of the requested type fails the cast, is logged at info level
                    // and skipped, so the result can be shorter than the provider list.
                    ret.add(clz.cast(provider));
                } catch (Exception ex) {
                    logger.info(ex.getMessage());
                }
            }
        }
        return ret;
    }

    public void setProperties(Map<String, String> properties) {
        // A null or empty map is ignored; otherwise entries are added and existing keys are
        // overwritten.
        if (properties != null && properties.size() > 0) {
            this.properties.putAll(properties);
        }
    }

    public void setProviders(List<DataProvider> providers) {
        // Appends to the current providers without replacing them.
        this.providers.addAll(providers);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.torrerio.services.components.ComponentContext#getProperty(java.lang.String)
     */
    @Override
    public String getProperty(String key) {
        // Null for a key that was never set.
        return properties.get(key);
    }

    public void destroy() {
        for (DataProvider provider : providers) {
            try {
                // Only Disposable providers are disposed; a failure is logged and the rest are
                // still processed, and the list is not cleared.
                if (provider instanceof Disposable) {
                    ((Disposable)provider).dispose();
                }
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
            }
        }
    }

    /**
     * Initialized during construction, before any setter can run, even though it is declared last.
     */
    private Map<String, String> properties = new HashMap<String, String>();
}
