/*
 * Represents one service instance, built from a component (or component set) and an interface
 * under a full name, and owns that interface's servlet. Setters supply the servlet, interface
 * context, components and type names. setComponentType and setInterfaceType also load those
 * classes to derive the service type, the protocols and the name and digest mappings that list and
 * digest the component's contents. init wraps the given ServletConfig, initializes the servlet,
 * passes it the interface context, and only then sets valid and the state. service and getServlet
 * check that flag, and dispose destroys the servlet and closes its config.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceInterface;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 一个运行中的服务实例：组件（或组件集合）名称/接口名称，持有组件、接口 servlet，负责 servlet 的初始化、请求转发与销毁。
 * <p>
 * 接口 servlet 以 {@link CleanAllAttributeSupportConfig} 初始化，servlet 初始化之后才把接口上下文交给它（接口 servlet 的
 * setInterfaceContext 会用到 ServletContext）。getServlet 只在实例启用且有效时返回 servlet。
 */
public class DefaultServiceInstance implements ServiceInstance {
    /**
     * Log and exception messages are looked up in this bundle by the names of Resource constants;
     * the localized logger below reads from the same manager.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultServiceInstance.class, resourceManager);

    /**
     * The full name is the key the container stores this instance under, and it appears in every
     * log line, in the UnavailableException message and in toString.
     */
    private final String name;
    private final String componentName;
    private final String interfaceName;
    /**
     * Stored as given; isComponent returns its negation.
     */
    private final boolean componentSet;
    private final String alias;

    private Servlet servlet;
    private InterfaceContext interfaceContext;
    /**
     * Non-null only from a successful servlet.init until dispose; dispose treats it as the sign
     * that the servlet was initialized and still needs destroying.
     */
    private CleanAllAttributeSupportConfig servletConfig;
    private ServiceInterface serviceInterface;
    /**
     * Starts empty rather than null, so getComponent returns null before setComponents runs.
     */
    private List<Object> components = Collections.emptyList();
    private List<Object> commonComponents = Collections.emptyList();

    private String componentType;
    private String interfaceType;
    private String type;
    /**
     * Never null: it starts empty, setProtocol turns null or empty input into the empty array, and
     * copies are taken both in and out.
     */
    private String[] protocol = ArrayUtils.EMPTY_STRING_ARRAY;
    /**
     * Set only by setComponentType from the Component annotation; while null, the content names
     * are empty and every digest is "".
     */
    private NameMapping<Object> nameMapping;
    private DigestMapping<Object> digestMapping;

    /**
     * Volatile, so writes made by init, dispose, setStatusTOFailed or setEnabled are visible to
     * threads that call service or getServlet. An instance starts enabled but not valid until init
     * succeeds.
     */
    private volatile boolean enabled = true;
    private volatile boolean valid;
    private volatile State state = State.INITIALIZING;

    /**
     * @param name           全名，即「组件名/接口名」
     * @param componentName  组件（或组件集合）名称
     * @param interfaceName  接口名称
     * @param isComponentSet 实例是否由组件集合构建
     * @param alias          服务别名，为空时取组件名称
     */
    public DefaultServiceInstance(String name, String componentName, String interfaceName, boolean isComponentSet, String alias) {
        // All three names must be non-blank; the message ends with the given name, for example ":
        // null".
        if (StringUtils.isBlank(name) || StringUtils.isBlank(componentName) || StringUtils.isBlank(interfaceName)) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.ServiceInstance_InvalidInstanceName.name()) + ": " + name);
        }
        this.name = name;
        this.componentName = componentName;
        this.interfaceName = interfaceName;
        this.componentSet = isComponentSet;
        // A blank alias such as "  " falls back to the component name.
        this.alias = StringUtils.isNotBlank(alias) ? alias : componentName;
    }

    public void setServlet(Servlet servlet) {
        this.servlet = servlet;
    }

    /**
     * 接口上下文在 init 中 servlet 初始化之后交给实现了 InterfaceContextAware 的 servlet。
     */
    public void setInterfaceContext(InterfaceContext interfaceContext) {
        this.interfaceContext = interfaceContext;
    }

    @Override
    public void setCommonComponents(List<Object> commonComponents) {
        // Null becomes an empty list; otherwise the list is copied, so later changes to the
        // caller's list do not reach this instance.
        this.commonComponents = commonComponents == null ? Collections.emptyList() : new ArrayList<Object>(commonComponents);
    }

    /**
     * 第一个组件是该实例的组件（getComponent），其余为通用组件。
     */
    @Override
    public void setComponents(List<Object> components) {
        this.components = components == null ? Collections.emptyList() : new ArrayList<Object>(components);
    }

    @Override
    public List<String> getComponentContentNames() {
        // Returns an empty list when there is no component, no name mapping, a null result or a
        // RuntimeException from the mapping; the exception is logged only at debug level.
        Object component = getComponent();
        if (component == null || nameMapping == null) {
            return Collections.emptyList();
        }
        try {
            List<String> names = nameMapping.getNames(component);
            return names == null ? Collections.<String>emptyList() : names;
        } catch (RuntimeException e) {
            logger.debug(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    @Override
    public String[] getComponentContentDigests(List<String> contentNames) {
        // contentNames must be non-null, and the result has one digest per name in the same order.
        // Any missing digest becomes "": with two names and no digest mapping, the result is {"",
        // ""}.
        String[] digests = new String[contentNames.size()];
        Object component = getComponent();
        for (int i = 0; i < digests.length; i++) {
            String digest = null;
            if (component != null && digestMapping != null) {
                try {
                    digest = digestMapping.getDigest(component, contentNames.get(i));
                } catch (RuntimeException e) {
                    logger.debug(e.getMessage(), e);
                }
            }
            digests[i] = digest == null ? "" : digest;
        }
        return digests;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        // The servlet is read once into a local variable, so a concurrent setServlet cannot change
        // it between the check and the call. Unlike getServlet, this path does not look at
        // enabled.
        Servlet current = this.servlet;
        if (current == null || !valid) {
            throw new UnavailableException(name);
        }
        current.service(req, res);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Servlet getServlet() {
        // Null when the instance is disabled or not valid; the container's getServlets relies on
        // this to leave such instances out.
        return enabled && valid ? servlet : null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setServiceInterface(ServiceInterface serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    /**
     * 销毁已初始化的 servlet，并清除它在 ServletContext 中设置的属性。之后实例无效。
     */
    @Override
    public void dispose() {
        logger.debug(resourceManager.getMessage(Resource.ServiceInstance_dispose.name()) + ": " + name);
        // Clearing valid first makes service reject new requests before the servlet is destroyed.
        valid = false;
        // The config is taken and cleared together, so a second dispose returns early and never
        // destroys the servlet twice.
        CleanAllAttributeSupportConfig config = this.servletConfig;
        this.servletConfig = null;
        // With no config, the servlet never finished init or was already disposed, so destroy is
        // skipped.
        if (config == null) {
            return;
        }
        try {
            if (servlet != null) {
                servlet.destroy();
            }
        } finally {
            // The config is closed even if destroy throws.
            config.close();
        }
    }

    @Override
    public String getInterfaceType() {
        return interfaceType;
    }

    /**
     * 协议取自接口类的 Protocol 注解，类无法加载时保持原值。
     */
    @Override
    public void setInterfaceType(String interfaceType) {
        // The type name is kept even if the class cannot be loaded; in that case the earlier
        // protocols stay.
        this.interfaceType = interfaceType;
        Class<?> interfaceClass = ClassUtils.forName(interfaceType);
        if (interfaceClass != null) {
            setProtocol(ServerImplTool.getProtocolsFromInterfaceClass(interfaceClass));
        }
    }

    @Override
    public String getComponentType() {
        return componentType;
    }

    /**
     * 服务类型与内容名称、摘要的映射取自组件类的 Component 注解，类无法加载时保持原值。
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setComponentType(String componentType) {
        // Calling order matters. If the class loads, type is overwritten here, so a setType made
        // before setComponentType is lost.
        this.componentType = componentType;
        Class<?> componentClass = ClassUtils.forName(componentType);
        if (componentClass == null) {
            return;
        }
        this.type = ServerImplTool.getComponentType(componentClass);
        Component annotation = Tool.getAnnotation(componentClass, Component.class);
        if (annotation != null) {
            // Each mapping is replaced only when the annotation names a class for it; otherwise
            // the earlier mapping stays.
            if (annotation.nameMapping() != null) {
                this.nameMapping = (NameMapping<Object>) Tool.safeNewInstance(annotation.nameMapping());
            }
            if (annotation.digestMapping() != null) {
                this.digestMapping = (DigestMapping<Object>) Tool.safeNewInstance(annotation.digestMapping());
            }
        }
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String[] getProtocol() {
        // Callers get a copy, so changing it does not alter this instance's protocols.
        return ArrayUtils.clone(protocol);
    }

    @Override
    public void setProtocol(String[] protocol) {
        this.protocol = ArrayUtils.isEmpty(protocol) ? ArrayUtils.EMPTY_STRING_ARRAY : ArrayUtils.clone(protocol);
    }

    @Override
    public Object getComponent() {
        // Only the first component counts as the instance's own; null when the list is empty.
        return components.isEmpty() ? null : components.get(0);
    }

    @Override
    public boolean isComponent() {
        return !componentSet;
    }

    @Override
    public String firstPartOfName() {
        return componentName;
    }

    @Override
    public String interfaceName() {
        return interfaceName;
    }

    @Override
    public String interfaceType() {
        return interfaceType;
    }

    @Override
    public String componentType() {
        return componentType;
    }

    @Override
    public boolean isValied() {
        // Reports the valid flag that init sets and that dispose and setStatusTOFailed clear.
        return valid;
    }

    @Override
    public State status() {
        return state;
    }

    @Override
    public void setStatusTOFailed() {
        // Clearing valid makes service throw and getServlet return null from then on.
        valid = false;
        state = State.FAILED;
    }

    /**
     * 以 CleanAllAttributeSupportConfig 初始化接口 servlet，再交给它接口上下文。成功时状态为 OK，否则为 FAILED。
     */
    @Override
    public boolean init(ServletConfig config) {
        // Both are reset before anything else, so during a re-init the instance reads as
        // unavailable until it succeeds or fails.
        state = State.INITIALIZING;
        valid = false;
        // With no servlet there is nothing to initialize, so the instance goes straight to FAILED.
        if (servlet == null) {
            logger.warn(resourceManager.getMessage(Resource.InterfaceCreateFailed.name()) + ": " + name);
            setStatusTOFailed();
            return false;
        }
        // A new wrapper is built on every call, scoped to this instance's component and interface
        // names.
        CleanAllAttributeSupportConfig instanceConfig = new CleanAllAttributeSupportConfig(config, componentName, interfaceName);
        try {
            servlet.init(instanceConfig);
            // The config is recorded only after init returns, which tells the catch block which
            // step failed.
            this.servletConfig = instanceConfig;
            // The context is passed after init, and only to InterfaceContextAware servlets when a
            // context is set.
            if (interfaceContext != null && servlet instanceof InterfaceContextAware) {
                ((InterfaceContextAware) servlet).setInterfaceContext(interfaceContext);
            }
        } catch (ServletException | RuntimeException e) {
            // The warning gives only the exception message; the full stack trace goes to debug
            // level.
            logger.warn(resourceManager.getMessage(Resource.ServletInitException.name()) + ": " + name + ", " + e.getMessage());
            logger.debug(e.getMessage(), e);
            // If servlet.init threw, the config was never recorded, so only the wrapper is closed.
            // If setInterfaceContext threw, the servlet is already initialized, so dispose
            // destroys it and closes the config.
            if (this.servletConfig == instanceConfig) {
                dispose();
            } else {
                instanceConfig.close();
            }
            setStatusTOFailed();
            return false;
        }
        // The instance becomes valid and OK only after both init and the context hand-off succeed.
        valid = true;
        state = State.OK;
        logger.info(resourceManager.getMessage(Resource.InstanceCreated.name()) + ": " + name);
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
