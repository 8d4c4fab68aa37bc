/*
 * Gathers the components of one service interface and exposes them through a Spring application
 * context. The components either come ready-made from the caller, or are built from an XML config
 * and a request URL whose path picks the component and interface names. In the second case each
 * component is instantiated by class name with its enabled providers, and providers are cached by
 * name so that components share them. Every non-null component is registered as a bean under a key
 * of class name plus identity hash, with AspectJ auto-proxying and a validator aspect enabled.
 * getComponents returns the beans from that context rather than the raw objects.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.HostType;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ItemNotFoundException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.slf4j.cal10n.LocLogger;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

public class DefaultInterfaceContext implements InterfaceContext {


  /**
   * Stays an empty list when the caller passes null components, and the application context then
   * stays null. getComponents reads the context only for non-null entries, so it never reads the
   * null context while the list is empty.
   */
  private List<Object> components = new ArrayList<Object>();
  private Config config = null;
  /**
   * Cache of created providers keyed by provider name.
   */
  private Map<String, Object> providersByName = new HashMap<String, Object>();
  private InterfaceSetting interfaceSetting = null;
  private Map<String, String> properties;
  private AnnotationConfigApplicationContext applicationContext;

  public DefaultInterfaceContext(InterfaceSetting interfaceSetting,
                                 List<Object> components) {
    this(interfaceSetting, components, null);
  }

  public DefaultInterfaceContext(InterfaceSetting interfaceSetting,
                                 List<Object> components,
                                 Map<String, String> properties) {
    this.interfaceSetting = interfaceSetting;
    // The list is copied, so later changes to the caller's list do not alter the components.
    if (components != null) {
      this.components = new ArrayList<>();
      this.components.addAll(components);
      initApplicationContext(components);
    }

    // May be null, in which case getProperty answers null for every name.
    this.properties = properties;
  }

  private void registerComponent(AnnotationConfigApplicationContext context, Object obj) {
    registerBean(context, obj, obj.getClass());
  }

  private <T> void registerBean(AnnotationConfigApplicationContext context, Object obj, Class<T> clazz) {
    // The supplier returns the existing object, so Spring registers this instance instead of
    // constructing a new one.
    Supplier<T> supplier = (Supplier<T>) (() -> (T) obj);
    context.registerBean(getInstanceKey(obj), clazz, supplier);
  }

  public DefaultInterfaceContext(String configPath, URL url)
      throws
      InvalidConfigException,
      ItemNotFoundException {
    if (configPath == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(Resource.IllegalArgument.name(),
                                     "filePath"));
    }
    if (url == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(Resource.IllegalArgument.name(),
                                     "url"));
    }

    this.config = new XMLConfigImpl(configPath);

    String uriBase = null;
    List<HostInfo> hostInfos = this.config.getHostInfos();
    if (hostInfos != null) {
      for (HostInfo hostInfo : hostInfos) {
        if (hostInfo == null) {
          continue;
        }
        // The first webapp host that has a uriBase wins.
        if (HostType.WEBAPP.equals(hostInfo.hostType)
            && hostInfo.uriBase != null) {
          uriBase = hostInfo.uriBase;
          break;
        }
      }
    }

    /**********
     * 解析url
     **********/
    String componetName = null;
    String interfaceName = null;
    try {
      // Trace: path "/app/services/comp/iface" with uriBase "/services" splits into [app,
      // services, comp, iface]. The scan finds "services" at index 1 and adds
      // "/services".split("/").length - 1 = 1, so the component is "comp" and the interface is
      // "iface". Without a uriBase, index 1 is used, giving "services" and "comp".
      String path = url.toURI().getPath();
      if (path.startsWith("/")) {
        path = path.substring(1);
      }
      String[] packages = path.split("/");
      // Fewer than three segments leaves both names null, and the config lookups below then
      // receive null.
      if (packages.length >= 3) {
        int componetNameIndex = 1;
        if (uriBase != null) {
          int length = packages.length - 2;
          // Only indexes 1 up to length - 3 are checked, so the last two segments are never
          // matched against uriBase.
          for (; componetNameIndex < length; componetNameIndex++) {
            if (uriBase.contains("/" + packages[componetNameIndex])) {
              componetNameIndex += uriBase.split("/").length - 1;
              break;
            }
          }
        }
        componetName = packages[componetNameIndex];
        interfaceName = packages[componetNameIndex + 1];
      }
    } catch (Exception e) {
      throw new IllegalArgumentException(resourceManager.getMessage(
          Resource.IllegalUrlFormat.name()),
                                         e);
    }

    /*********
     * add componetSettings
     *********/
    List<ComponentSetting> componentSettings = this.config
        .getComponentSettings(componetName);
    if (componentSettings != null) {
      for (ComponentSetting componentSetting : componentSettings) {
        if (componentSetting != null) {
          addComponent(componentSetting);
        }
      }
    } else {
      // Falls back to a single setting by name when no list exists for that name.
      ComponentSetting componentSetting = this.config.getComponentSetting(componetName);
      if (componentSetting != null) {
        addComponent(componentSetting);
      }
    }

    // Built after all components have been added, so that each one is registered in the context.
    initApplicationContext(components);

    InterfaceSetting interfaceSetting = this.config.getInterfaceSetting(interfaceName);
    this.interfaceSetting = interfaceSetting;
  }

  private void initApplicationContext(List<Object> components) {
    // Each call builds a new context, which replaces the previous one in the field.
    applicationContext = new AnnotationConfigApplicationContext();
    applicationContext.register(DefaultInterfaceContextConfig.class);
    ValidatorFactory validatorFactory = Validation.buildDefaultValidatorFactory();
    Validator validator = validatorFactory.getValidator();
    // The aspect bean receives the validator as its constructor argument.
    applicationContext.registerBean(GeneralRuleParamValidatorInServerAspect.class, validator);

    components
        .stream()
        .filter(o -> o != null)
        .forEach(o -> registerComponent(applicationContext, o));

    // refresh creates the registered singletons and applies proxies, so it must come after all
    // registrations.
    applicationContext.refresh();
  }

  private void addComponent(ComponentSetting componentSetting) {
    // Overwrites properties with the config's on every call, so contexts built on the config path
    // use the config's properties.
    this.properties = this.config.getProperties();
    List<ProviderSetting> providerSettings = this.config
        .getProviderSettings(componentSetting.providers);
    List<Object> componentProviders = new ArrayList<Object>();
    if (providerSettings != null) {
      for (ProviderSetting providerSetting : providerSettings) {
        //过滤掉未启用的，使reference的provider跳过
        if (providerSetting.enabled) {
          Object provider = createProvider(providerSetting);
          if (provider != null) {
            componentProviders.add(provider);
          }
        }
      }
    }

    DefaultComponentContext componentContext = new DefaultComponentContext(
        componentSetting, componentProviders, this.properties);
    // A component whose class cannot be loaded or instantiated is dropped, but its providers have
    // already been created and cached.
    Object component = createByClassName(componentSetting.type);
    if (component == null) {
      return;
    }
    // Components that do not implement ComponentContextAware are kept without a context.
    if (component instanceof ComponentContextAware) {
      ((ComponentContextAware) component)
          .setComponentContext(componentContext);
    }
    this.components.add(component);
  }

  private Object createProvider(ProviderSetting providerSetting) {
    Object provider;
    // A provider name seen before returns the cached instance, so components that name the same
    // provider share it.
    if (providersByName.containsKey(providerSetting.name)) {
      provider = providersByName.get(providerSetting.name);
    } else {
      List<Object> innerProviders = null;
      if (providerSetting.innerProviders != null) {
        innerProviders = new ArrayList<Object>();
        // Inner providers are created recursively by name, without checking their enabled flag,
        // and missing names or failed creations are left out. The names must not form a cycle,
        // because a provider enters the cache only after its inner providers are built.
        for (String name : providerSetting.innerProviders) {
          ProviderSetting providerSetting1 = config.getProviderSetting(name);
          if (providerSetting1 != null) {
            Object innerProvider = this.createProvider(providerSetting1);
            if (innerProvider != null) {
              innerProviders.add(innerProvider);
            }
          }
        }
      }

      DefaultProviderContext providerContext = new DefaultProviderContext(
          providerSetting, innerProviders, this.properties);
      providerContext.setProperties(copyProperties());
      provider = createByClassName(providerSetting.type);
      if (provider == null) {
        return null;
      }
      if (provider instanceof ProviderContextAware) {
        ((ProviderContextAware) provider)
            .setProviderContext(providerContext);
      }
      providersByName.put(providerSetting.name, provider);

    }

    return provider;
  }

  private Map<String, String> copyProperties() {
    Map<String, String> properties1 = new HashMap<String, String>();
    if (this.properties != null) {
      properties1.putAll(properties);
    }
    return properties1;
  }

  /**
   * Null or empty names give null. An unknown class is logged as a warning and also gives null.
   */
  private Class loadClass(String className) {

    Class clz = null;
    if (className != null && className.length() > 0) {
      try {
        clz = Class.forName(className);
      } catch (ClassNotFoundException e) {
        logger.warn(e.getMessage());
      }
    }
    return clz;
  }

  private Object createByClassName(String className) {
    Object instance = null;
    Class clz = this.loadClass(className);
    if (clz != null) {
      instance = instantiate(clz);
    }

    return instance;

  }

  /**
   * Any exception, such as a missing no-argument constructor or an abstract class, is logged and
   * yields null.
   */
  private Object instantiate(Class clz) {
    Object instance = null;
    try {
      instance = clz.newInstance();
    } catch (Exception e) {
      logger.warn(e.getMessage());
    }

    return instance;
  }

  /**
   * Replaces the list and builds a new application context with the given components registered.
   */
  protected final void setComponents(List<Object> components) {
    if (components != null) {
      this.components = new ArrayList<Object>();
      this.components.addAll(components);
      initApplicationContext(this.components);
    }
  }

  protected final void setInterfaceSetting(InterfaceSetting interfaceSetting) {
    this.interfaceSetting = interfaceSetting;
  }

  @Override
  public final <T> List<T> getComponents(Class<T> clz) {
    if (clz == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(Resource.IllegalArgument.name(),
                                     "clz"));
    }
    List<T> desiredComponents = new ArrayList<T>();
    if (components != null) {
      for (Object component : components) {
        if (component == null) {
          continue;
        }
        if (clz.isAssignableFrom(component.getClass())) {
          // The bean comes from the application context, so callers may receive a proxy of the
          // stored component rather than the object itself.
          desiredComponents.add(clz.cast(applicationContext.getBean(getInstanceKey(component))));
        }
      }
    }

    return desiredComponents;
  }

  private String getInstanceKey(Object obj) {
    // Pairs the class name with the identity hash, so a Foo with identity hash 12345 gives
    // "...Foo_12345". The same key is used both when registering and when fetching the bean.
    return obj.getClass().getName() + "_" + System.identityHashCode(obj);
  }

  @Override
  public <T> T getConfig(Class<T> clz) {
    if (clz == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(Resource.IllegalArgument.name(),
                                     "clz"));
    }
    if (interfaceSetting != null && interfaceSetting.config != null) {
      return clz.cast(interfaceSetting.config);
    }
    return null;
  }

  public String getProperty(String propertyName) {
    // Copies the map on every call. A null map or an unknown name gives null.
    return this.copyProperties().get(propertyName);
  }

  private static final ResourceManager resourceManager =
      new ResourceManager(
          "com.torrerio.server.impl.ServiceBeanBuilder");
  private static final LocLogger logger;

  static {
    // resourceManager is declared above, so it is already set when this static block runs.
    logger = LogUtil.getLocLogger(DefaultInterfaceContext.class,
                                  resourceManager);
  }

  /**
   * Enables AspectJ auto-proxying with class-based proxies, so a proxied bean is still an instance
   * of its own class and the clz.cast in getComponents succeeds.
   */
  @Configuration
  @EnableAspectJAutoProxy(proxyTargetClass = true)
  public static class DefaultInterfaceContextConfig {

  }
}
