/*
 * Holds a provider's setting, its referenced inner providers and a private copy of properties.
 * getConfig casts the setting's config, getProviders casts each referenced provider, and
 * getProperty falls back to the provider's name for ProviderName.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DefaultProviderContext implements ProviderContext {

  public DefaultProviderContext(ProviderSetting providerSetting,Map<String,String> properties) {
    this(providerSetting,null,properties);
  }
  /**
   * The fields are declared below but initialized before this body runs, so setProperties finds an
   * empty map. A null provider list leaves refProviders null.
   */
  public DefaultProviderContext(ProviderSetting providerSetting,
      List<Object> providers, Map<String,String> properties) {
    this.providerSetting = providerSetting;
    if (providers != null) {
      this.refProviders = new ArrayList<Object>();
      this.refProviders.addAll(providers);
    }
    setProperties(properties);
  }

  /**
   * Null drops the reference list, and getProviders then returns an empty list.
   */
  protected void setProviders(List<Object> providers) {
    if (this.refProviders != null) {
      this.refProviders.clear();
    }
    this.refProviders = null;
    if (providers != null) {
      this.refProviders = new ArrayList<Object>();
      this.refProviders.addAll(providers);
    }

  }

  public <T> T getConfig(Class<T> clz) {
    if (clz == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(Resource.IllegalArgument.name(),
              "clz"));
    }
    if (providerSetting != null && providerSetting.config != null) {
      return clz.cast(providerSetting.config);
    }
    return null;
  }

  /**
   * A null setting is ignored and the current one is kept.
   */
  public void setConfig(ProviderSetting providerSetting) {
    if (providerSetting == null) {
      return;
    }
    this.providerSetting = providerSetting;
  }

  public <T> List<T> getProviders(Class<T> clz) {
    List<T> providers = new ArrayList<T>();
    if (this.refProviders != null) {
      Iterator<Object> iterator = this.refProviders.iterator();
      while (iterator.hasNext()) {
        // Unlike the component context, a provider that is not an instance of clz raises
        // ClassCastException here instead of being skipped.
        providers.add(clz.cast(iterator.next()));
      }

    }

    return providers;
  }


  /**
   * Always clears first, so null empties the properties. Other maps are copied, so the caller's
   * map can change afterwards without effect.
   */
  public void setProperties(Map<String,String> properties) {
    this.properties.clear();
    if(properties==null){
      return;
    }
    this.properties.putAll(properties);
  }

  public String getProperty(String property) {
    if (property == null) {
      return null;
    }
    // Keys are trimmed, so " ProviderName " is looked up as "ProviderName" and, if unset, answers
    // the setting's name.
    property = property.trim();
    // 未配置 ProviderName 时回退为 provider 的名称
    String ret = properties.get(property);
    if ("ProviderName".equals(property)) {
      if (ret == null && this.providerSetting != null) {
        ret = this.providerSetting.name;
      }
    }
    return ret;
  }


  private ProviderSetting providerSetting;
  private List<Object> refProviders = null;
  private Map<String, String> properties = new HashMap<String, String>();

  private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

}
