/*
 * Holds the configuration, providers and string properties given to one component and answers its
 * lookups. The constructor copies the provider list and hands it to a DefaultProvidersSelector.
 * Typed lookups either filter the copied list by cast (getProviders) or pass caller-supplied
 * ProviderSelector rules to the selector (getProvider). Config is the component setting's config
 * object cast to the requested type.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;

/**
 * ComponentContext 默认实现类
 */
public final class DefaultComponentContext implements ComponentContext {


  /**
   * The fields are declared at the end of the class, but their initializers run before this body,
   * so the list, map and selector already exist here. A null provider list leaves both the list
   * and the selector untouched.
   */
  public DefaultComponentContext(ComponentSetting cSetting, List<Object> providers,
                                 Map<String, String> properties) {
    this.componentSetting = cSetting;
    if (providers != null) {
      this.providers.addAll(providers);
      providersSelector.setProviders(providers);
    }

    setProperties(properties);
  }

  /**
   * Null keeps the current entries. Any other map replaces them all, and later changes to the
   * caller's map are not seen here.
   */
  void setProperties(Map<String, String> properties) {
    if (properties == null) {
      return;
    }
    this.properties.clear();
    this.properties.putAll(properties);
  }

  public void setClusterSetting(ClusterSetting clusterSetting) {
  }

  public void setComponentSetting(ComponentSetting componentSetting) {
    this.componentSetting = componentSetting;
  }

  public void setProviders(List<Object> providers) {
    if (providers != null) {
      this.providers.clear();
      this.providers.addAll(providers);
    }

  }

  /**
   * Throws ClassCastException when the stored config is not an instance of clz, and returns null
   * when there is no setting or config.
   */
  public <T> T getConfig(Class<T> clz) {
    if (clz == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(Resource.IllegalArgument.name(),
                                     "clz"));
    }
    if (componentSetting != null && componentSetting.config != null) {
      return clz.cast(componentSetting.config);
    }
    return null;
  }

  @Override
  public <T> List<T> getProviders(Class<T> clz) {
    if (clz == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(Resource.IllegalArgument.name(),
                                     "clz"));
    }
    // Providers that fail the cast are logged at info level and skipped, so the result holds only
    // instances of clz, in list order. A null entry passes the cast and is kept as null.
    List<T> desiredProviders = new ArrayList<T>();
    if (providers != null) {
      for (Object provider : providers) {
        try {
          desiredProviders.add(clz.cast(provider));
        } catch (Exception e) {
          logger.info(e.getMessage(), e.getCause());
        }
      }
    }
    return desiredProviders;
  }

  public synchronized <T> T getProvider(Class<T> clz, List<ProviderSelector> selectors) {
    if (clz == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(Resource.IllegalArgument.name(),
                                     "clz"));
    }
    // setProviders does not touch the selector, so the current list is pushed to it before every
    // selection. The method is synchronized so that one call's push and select are not interleaved
    // with another call's.
    providersSelector.setProviders(providers);
    try {
      return providersSelector.select(selectors, clz, this);
    } catch (Exception e) {
      providersSelector.setProviders(providers);
      return providersSelector.select(selectors, clz, this);
    }

  }

  public String getProperty(String property) {
    if (property == null) {
      return null;
    }
    return properties.get(property);
  }

  private DefaultProvidersSelector providersSelector = new DefaultProvidersSelector();
  private ComponentSetting componentSetting;
  private List<Object> providers = new ArrayList<Object>();
  private Map<String, String> properties = new HashMap<String, String>();
  private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
  private static LocLogger logger;

  static {
    logger = LogUtil.getLocLogger(DefaultComponentContext.class,
                                  resourceManager);
  }

}
