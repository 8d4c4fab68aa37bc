/*
 * Builds shared general components for a component and interface pair and keeps them in the
 * process-wide GeneralBindings registry. getCommonsComponent splits the capability list registered
 * for the component and interface types and gathers workspace connection infos from the provider
 * configs. For each capability it either reuses the first object bound under that capability and
 * component name, or builds a new one through the GeneralComponentBuilder. The builder also
 * creates one provider per connection info and binds each one under its connection info.
 * disposeUnusedGeneralProviders later disposes and unbinds bindings whose connection key matches
 * no live provider.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.GeneralComponentContainer;
import com.torrerio.server.common.MultiInstanceWorkspaceTool;
import com.torrerio.server.common.PublishedDataUtil;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.CapabilityNotSupportedException;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.GeneralComponentRegistry;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 默认通用组件容器
 *
 */
public class DefaultGeneralComponentContainer implements GeneralComponentContainer {


  /**
   * Bindings, registry and builder can be replaced through the protected setters below. The inner
   * builder reads the registry field, so a replaced registry also changes which implementations it
   * finds.
   */
  private GeneralBindings bindings = GeneralBindings
      .getInstance();
  private GeneralComponentRegistry componentRegistry = GeneralComponentRegistry
      .getInstance();
  private GeneralComponentBuilder componentBuilder = new DefaultGeneralComponentBuilder();

  private Map<String, String> properties = new HashMap<String, String>();

  /**
   * The map is stored as given, not copied, and is passed to every component and provider context
   * built later.
   */
  public DefaultGeneralComponentContainer(Map<String, String> properties) {
    this();
    this.properties = properties;
  }

  public DefaultGeneralComponentContainer() {
  }

  @Override
  public List<Object> getCommonsComponent(
      ComponentSetting componentSetting,
      List<ProviderSetting> providerSettings,
      InterfaceSetting interfaceSetting) {
    List<Object> components = new ArrayList<Object>();

    // componentSetting and interfaceSetting are dereferenced only after this check, so when there
    // are no provider settings they may be null.
    if (providerSettings == null || providerSettings.size() == 0) {
      return components;
    }

    String componentName = componentSetting.name;
    String componentType = componentSetting.type;
    String interfaceType = interfaceSetting.type;
    String capabilityString = this.componentRegistry.findComponentCapability(
        componentType, interfaceType);
    if (capabilityString == null) {
      return components;
    }
    // The string is split on commas without trimming. "A,B" yields two capabilities and up to one
    // result each, while "A, B" passes " B", with its leading space, on to the builder.
    String[] capabilities = capabilityString.split(",");
    for (String interfaceServicesCapability : capabilities) {
      if (interfaceServicesCapability == null) {
        continue;
      }

      // The connection list is rebuilt for every capability, so each provider config is resolved,
      // and passed to MultiInstanceWorkspaceTool, once per capability.
      List<WorkspaceConnectionInfo> connInfoList = new ArrayList<WorkspaceConnectionInfo>();
      WorkspaceConnectionInfo connInfo;
      Object providerConfig = null;
      for (ProviderSetting providerSetting : providerSettings) {
        if (providerSetting == null || providerSetting.config == null) {
          continue;
        }

        providerConfig = providerSetting.config;
        connInfo = getWorkspaceConnectionInfo(providerConfig);
        if (connInfo == null) {
          continue;
        }
        // Called only for configs that resolved to a connection info, and only after that info has
        // been parsed from the unchanged config.
        MultiInstanceWorkspaceTool.replaceMultiInstanceWorkspace(providerConfig);
        connInfoList.add(connInfo);
      }

      GeneralComponentEntry entry = new GeneralComponentEntry();
      entry.capabilties = interfaceServicesCapability;
      entry.name = componentName;
      // 首先根据名字和能力项到binding服务中查找，没有的话才新建，
      // 同一个name的component不允许重复
      Object component = null;
      // A binding already holding an object for this capability and name is reused, so repeated
      // calls return the same component instead of building another.
      Binding binding = bindings.getBinding(entry);
      if (binding != null) {
        List<Object> objs = binding.getReferObjects();
        if (objs.size() > 0) {
          component = objs.get(0);
        }
      }
      if (component == null) {
        try {
          component = build(interfaceServicesCapability, connInfoList,
              properties);
        } catch (CapabilityNotSupportedException ex) {
          continue;
        }
        // The new component is registered under the capability and name entry so that the next
        // call with the same pair finds it.
        binding = new Binding();
        binding.setBindingKey(entry);
        binding.addBinding(component);

        bindings.add(binding);
      }
      components.add(component);

    }
    return components;

  }

  @Override
  public void disposeUnusedGeneralProviders(Collection<Object> providers) {
    // Reads the singleton directly, not the bindings field, so a registry installed through
    // setGeneralBindings is not consulted here.
    GeneralBindings singletonBindings = GeneralBindings.getInstance();
    List<Binding> bindings = singletonBindings.getBindings();
    if (bindings.size() == 0) {
      return;
    }

    //disable掉的对象,不在最新的ServiceSetting中的
    List<Binding> disableBindings = new ArrayList<Binding>();
    // Each provider is mapped to whatever connection info WorkspaceContainer reports for it, and
    // that result is added as is.
    Iterator<Object> it = providers.iterator();
    List<WorkspaceConnectionInfo> connInfos = new ArrayList<WorkspaceConnectionInfo>();
    while (it.hasNext()) {
      connInfos.add(WorkspaceContainer.findConnectionInfo(it.next()));
    }
    Iterator<Binding> bIt = bindings.iterator();
    while (bIt.hasNext()) {
      Binding binding = bIt.next();
      boolean notFound = true;
      for (WorkspaceConnectionInfo connInfo : connInfos) {
        // A binding whose key is not a connection info counts as found as soon as the loop runs
        // once, so it is kept whenever there is at least one provider. With an empty provider
        // collection the loop never runs, and every binding, whatever its key, is disposed and
        // removed.
        if (!(binding.getBindingKey() instanceof WorkspaceConnectionInfo) || binding.getBindingKey().equals(connInfo)) {
          notFound = false;
          break;
        }
      }
      if (notFound) {
        disableBindings.add(binding);
      }
    }

    // Disposal and removal happen after the scan, so the bindings list is not changed while it is
    // being iterated.
    for (Binding binding : disableBindings) {
      List<Object> objs = binding.getReferObjects();
      for (Object obj : objs) {
        if (obj instanceof Disposable) {
          ((Disposable) obj).dispose();
        }
      }
      singletonBindings.remove(binding);
    }

  }


  /**
   * An existing file "/data/city.smwu" passes with its absolute path, while "/data/city.txt"
   * returns null. A path that is not a regular file, such as a directory or a missing file, goes
   * to parse unchanged. A parse failure also yields null.
   */
  protected WorkspaceConnectionInfo getWorkspaceConnectionInfo(Object providerConfig) {
    WorkspaceConnectionInfo connInfo = null;
    String path = PublishedDataUtil.get(providerConfig);
    if (path == null) {
      return null;
    }
    File file = new File(path);
    if (file.isFile()) {
      String extendsion = getFileExtension(file);
      if (!ArrayUtils.contains(workspaceExtensions, extendsion)) {
        //不是工作空间文件
        return null;
      }
      path = file.getAbsolutePath();
    }
    try {
      connInfo = WorkspaceConnectionInfo.parse(path);
    } catch (IllegalArgumentException e) {
      return null;
    }
    return connInfo;
  }


  /**
   * Delegates to the current builder, so the result depends on what setGeneralBuilder last
   * installed.
   */
  protected Object build(
      String capblity,
      List<WorkspaceConnectionInfo> connInfoList,
      Map<String, String> properties) throws
                                      CapabilityNotSupportedException {

    return componentBuilder.build(capblity, connInfoList, properties);


  }

  protected void setGeneralBindings(GeneralBindings generalBindings) {
    this.bindings = generalBindings;
  }

  protected void setGeneralRegistry(GeneralComponentRegistry generalRegistry) {
    this.componentRegistry = generalRegistry;
  }

  protected void setGeneralBuilder(GeneralComponentBuilder generalBuilder) {
    this.componentBuilder = generalBuilder;
  }

  /**
   * Adds the object to the binding keyed by connInfo unless that binding already holds an object
   * whose class equals, or is a supertype of, the object's class. For example, with a P already
   * bound, a second P is not added.
   */
  private void bindObject(WorkspaceConnectionInfo connInfo, Object object) {
    Binding binding = bindings.getBinding(connInfo);
    if (binding == null) {
      binding = new Binding();
      binding.setBindingKey(connInfo);
    }
    List<Object> objs = binding.getReferObjects();
    boolean referenced = false;
    Iterator<Object> oit = objs.iterator();
    while (oit.hasNext()) {
      Object refObject = oit.next();
      if (refObject.getClass().isAssignableFrom(object.getClass())) {
        referenced = true;
        break;
      }
    }
    if (!referenced) {
      binding.addBinding(object);
    }

    bindings.add(binding);
  }

  /**
   * Extensions are matched by exact string, so upper-case forms such as "SMWU" are rejected.
   */
  private static final String[] workspaceExtensions = new String[]{"sxwu", "smwu", "sxw", "smw"};

  /**
   * 通用组件构造者
   */
  protected interface GeneralComponentBuilder {
    public Object build(
        String capblity, List<WorkspaceConnectionInfo> connInfoList,
        Map<String, String> properties)
        throws CapabilityNotSupportedException;
  }

  /**
   * Non-static, so it uses the enclosing container's componentRegistry field.
   */
  protected class DefaultGeneralComponentBuilder implements GeneralComponentBuilder {

    @Override
    public Object build(
        String capblityClass, List<WorkspaceConnectionInfo> connInfoList,
        Map<String, String> properties)
        throws CapabilityNotSupportedException {
      Class<?> instanceClass = componentRegistry
          .findImplements(capblityClass);
      // The container catches this exception and skips the capability.
      if (instanceClass == null) {
        throw new CapabilityNotSupportedException(
            "CommonsComponentBuilder.build.noCommonsComponentRight.found");
      }
      // Checked before instantiation because the instance is later cast to ComponentContextAware
      // to receive its context. This exception is not caught by the container.
      if (!ComponentContextAware.class.isAssignableFrom(instanceClass)) {
        throw new ServiceRuntimeException(
            "CommonsComponentBuilder.build.commonsCommponent.notimplement.ComponentContextAware");
      }

      Object instance = null;
      try {
        // Needs an accessible no-argument constructor. Both reflective failures are wrapped, with
        // the class name appended to the message key.
        instance = instanceClass.newInstance();
      } catch (InstantiationException e1) {
        throw new ServiceRuntimeException(
            "CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor" + instanceClass.toString(),
            e1);
      } catch (IllegalAccessException e1) {
        throw new ServiceRuntimeException(
            "CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor" + instanceClass.toString(),
            e1);
      }

      //构造通用组件的ComponentSettring对象
      ComponentSetting componetSetting = new ComponentSetting();

      Class<?> clz;
      GeneralComponent generalComponent = instanceClass
          .getAnnotation(GeneralComponent.class);
      String providerClassName;
      List<Object> providers = new ArrayList<Object>();
      // Without the GeneralComponent annotation no providers are created, and the component
      // context gets an empty provider list.
      if (generalComponent != null) {
        providerClassName = generalComponent.providerClz();
        try {

          // A provider class name that cannot be loaded ends the build with a
          // ServiceRuntimeException.
          clz = Tool.safeClassForName(providerClassName);
          if (clz == null) {
            throw new ServiceRuntimeException("commons provider class "
                                              + providerClassName + " not found");
          }
          Iterator<WorkspaceConnectionInfo> iterator = connInfoList
              .iterator();
          WorkspaceConnectionInfo connInfo;
          ProviderSetting providerSetting;
          while (iterator.hasNext()) {
            connInfo = iterator.next();
            // One new provider instance is made per connection info. Two workspaces give two
            // providers, each with its own context whose config is that connection info, and each
            // bound under that connection info.
            Object provider = clz.newInstance();
            if (provider instanceof ProviderContextAware) {
              providerSetting = new ProviderSetting();
              providerSetting.config = connInfo;
              DefaultProviderContext providerContext = new DefaultProviderContext(providerSetting, properties);
              ((ProviderContextAware) provider).setProviderContext(providerContext);
            }
            providers.add(provider);
            bindObject(connInfo, provider);
          }
        } catch (InstantiationException e) {
          throw new ServiceRuntimeException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
          throw new ServiceRuntimeException(e.getMessage(), e);
        }
      }

      // The component context gets the ComponentSetting created above, with no fields set here,
      // plus the created providers and the container properties.
      DefaultComponentContext componentContext = new DefaultComponentContext(
          componetSetting, providers, properties);
      ((ComponentContextAware) instance)
          .setComponentContext(componentContext);
      return instance;
    }
  }


  /**
   * Returns the text after the last dot. A name without a dot returns the whole name, so "city"
   * gives "city", which matches no workspace extension.
   */
  private String getFileExtension(File f) {
    String s = f.getName();
    return StringUtils.substring(s, s.lastIndexOf(".") + 1);
  }


}
