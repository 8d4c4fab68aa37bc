/*
 * Routes ServiceBeansManager calls either straight to a wrapped manager or to handlers chosen by a
 * string id. setHandlers builds a map from interface Method to InvocationHandler by reading the
 * HandlerID annotations on the declared methods of the private NullServiceBeansManager. Methods
 * without the annotation get a default handler that reflectively calls the object given to
 * setProxied. Callers reach that map in two ways: as a java.lang.reflect.Proxy handler through
 * invoke, or through this class's own annotated interface methods, which find their Method from
 * the call stack and dispatch to the mapped handler. Unannotated members of this class call the
 * wrapped object directly, so setProxied must run before them, and setHandlers must run before any
 * annotated call or the lookup finds no handler and the call is logged and dropped.
 */
package com.torrerio.server.master;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceBeansManagerListener;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class ServiceBeansManagerProxy implements ServiceBeansManager, InvocationHandler {
    private static final LocLogger logger = LogUtil.getLocLogger(ServiceBeansManagerProxy.class);

    /**
     * Exposes the ids so that whoever builds the map for setHandlers can use the same keys the
     * annotations carry.
     */
    public static String updateSettingHandlerID() {
        return updateSettingHandlerId;
    }

    public static String getProviderHandlerID() {
        return providerHandlerId;
    }

    public static String getComponentHandlerID() {
        return componentHandlerId;
    }

    public static String getServiceNamesHandlerID() {
        return serviceNamesHandlerId;
    }

    /**
     * Each of these four ids appears on at least one method of NullServiceBeansManager, so the map
     * given to setHandlers needs a non-null entry for every one of them or registration stops.
     */
    private static final String updateSettingHandlerId = "updateinstancesetting";
    private static final String providerHandlerId = "getprovider";
    private static final String componentHandlerId = "getcomponent";
    private static final String serviceNamesHandlerId = "getservicenames";

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // A method with no entry, such as one declared only by Object, gives a null handler
            // here; the resulting NullPointerException is caught below and the call returns null.
            return handlers.get(method).invoke(proxy, method, args);
        } catch (Throwable e) {
            logger.debug("ServiceBeansManagerProxy invoke exception ", e);
            // InvalidConfigException is the only throwable passed back to the proxy's caller; any
            // other failure is logged at debug and turned into a null result.
            if (e instanceof InvalidConfigException) {
                throw e;
            }
        }
        return null;
    }

    /**
     * Calling this again overwrites the handler for every registered Method, because put replaces
     * existing keys.
     */
    public void setHandlers(Map<String, InvocationHandler> handlersById) {
        registerHandlers(handlersById);
    }

    private void registerHandlers(Map<String, InvocationHandler> handlersById) {
        // The dummy class's declared methods are the only source of mapping entries, so an
        // interface method it does not declare gets no handler at all.
        Method[] dummyMethods = NullServiceBeansManager.class.getDeclaredMethods();
        Class handlerClass = ServiceBeansManager.class;

        for (Method dummyMethod : dummyMethods) {
            // Skipping this name keeps the interface lookup below from failing on a method the
            // interface lacks.
            if (!"$jacocoInit".equalsIgnoreCase(dummyMethod.getName())) {
                HandlerID handlerID = dummyMethod.getAnnotation(HandlerID.class);

                //注册方法的handler，没有注册就用默认的。
                Method interfaceMethod;
                try {
                    // Matching by name plus parameter types yields the interface's Method object,
                    // so the two removeProviderSetting overloads get separate entries and the key
                    // equals what Proxy and resolveCallerMethod later look up.
                    interfaceMethod = handlerClass.getMethod(dummyMethod.getName(), dummyMethod.getParameterTypes());
                } catch (SecurityException e) {
                    // A dummy method that has no counterpart on the interface aborts registration
                    // here.
                    throw new IllegalStateException(e);
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException(e);
                }

                InvocationHandler proxy = null;
                if (handlerID == null) {
                    proxy = defaultHandler;
                } else {
                    // For an annotated method the handler comes only from the caller's map; a
                    // missing or null entry leaves proxy null for the check below.
                    proxy = handlersById.get(handlerID.value());
                }
                // checkNotNull throws NullPointerException with the method in the message; entries
                // already put stay in the map, and because getDeclaredMethods has no fixed order,
                // which entries those are is not fixed either.
                Preconditions.checkNotNull(proxy, "no handler for method %s.", interfaceMethod);
                handlers.put(interfaceMethod, proxy);
            }
        }
    }

    /**
     * The target must be a ServiceBeansManager: unannotated members cast it directly, and the
     * default handler invokes interface methods on it.
     */
    public void setProxied(Object proxied) {
        this.proxied = proxied;
    }

    /**
     * Runtime retention is what lets getAnnotation in registerHandlers see the id; with a weaker
     * policy every method would fall back to the default handler.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    static @interface HandlerID {
        public String value();
    }

    /**
     * Its method bodies are never run here, since it is never instantiated; only its declared
     * signatures and their HandlerID annotations are read, to decide which handler serves each
     * interface method.
     */
    private static class NullServiceBeansManager implements ServiceBeansManager {
        /**
         * Methods left unannotated, like this one, are mapped to defaultHandler and so go to the
         * wrapped manager.
         */
        public Config getConfig() {
            return null;
        }

        public void stop() {
        }

        public Map<String, Object> listServiceInstances() {
            return null;
        }

        public Map<String, Object> listAvailableServiceInstances() {
            return null;
        }

        @HandlerID(serviceNamesHandlerId)
        public Set<String> listAvailableServiceNames() {
            return null;
        }

        /**
         * Every setting-changing method carries the same id, so all of them go to the single
         * handler registered under it, which receives the Method to tell the calls apart.
         */
        @HandlerID(updateSettingHandlerId)
        public void removeServices(String... serviceNames) {
        }

        @HandlerID(updateSettingHandlerId)
        public List<String> disableServices(String... serviceNames) {
            return null;
        }

        @HandlerID(updateSettingHandlerId)
        public List<String> enableServices(String... serviceNames) {
            return null;
        }

        /**
         * Component and provider listings each have their own id, so they can be served by
         * handlers separate from the setting updates.
         */
        @HandlerID(componentHandlerId)
        public Map<String, Object> getAllComponents() {
            return null;
        }

        @HandlerID(providerHandlerId)
        public Map<String, Object> getAllProviders() {
            return null;
        }

        public Map<String, List<String>> getProviderSetMap() {
            return null;
        }

        public Map<String, Object> getServiceInstances() {
            return null;
        }

        public List<String> getDisabledInstanceNames() {
            return null;
        }

        public void setServicesContainer(ServicesContainer servicesContainer) {
        }

        public ServicesContainer getServicesContainer() {
            return null;
        }

        @HandlerID(updateSettingHandlerId)
        public void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
        }

        @HandlerID(updateSettingHandlerId)
        public void addComponentSetting(ComponentSetting componentSetting) {
        }

        @HandlerID(updateSettingHandlerId)
        public void removeProviderSetting(String... providerNames) {
        }

        /**
         * Both overloads are annotated, and because registration matches parameter types, each one
         * receives its own map entry.
         */
        @HandlerID(updateSettingHandlerId)
        public void removeProviderSetting(String providerName) {
        }

        @HandlerID(updateSettingHandlerId)
        public void updateComponentSetting(String componentType, ComponentSetting newComponentSetting) {
        }

        @HandlerID(updateSettingHandlerId)
        public void updateComponentSettingSet(String componentType, ComponentSettingSet newComponentSettingSet) {
        }

        @HandlerID(updateSettingHandlerId)
        public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        }

        @HandlerID(updateSettingHandlerId)
        public void updateProviderSetting(String providerName, ProviderSetting newProviderSetting) throws InvalidConfigException {
        }

        @HandlerID(updateSettingHandlerId)
        public void addProviderSettingSet(ProviderSettingSet providerSettingSet) {
        }

        @HandlerID(updateSettingHandlerId)
        public void addComponentSettingSet(ComponentSettingSet componentSettingSet) {
        }

        @HandlerID(updateSettingHandlerId)
        public void removeProviderSettingSet(String... providerSetNames) {
        }

        @HandlerID(updateSettingHandlerId)
        public void updateProviderSettingSet(String providerSetName, ProviderSettingSet newProviderSettingSet) {
        }

        @HandlerID(updateSettingHandlerId)
        public void removeInterfaceSetting(String... interfaceName) {
        }

        @HandlerID(updateSettingHandlerId)
        public void removeComponentSetting(String... componentType) {
        }

        @HandlerID(updateSettingHandlerId)
        public void removeComponentSettingSet(String... componentSettingSetNames) {
        }

        @HandlerID(updateSettingHandlerId)
        public void updateInterfaceSetting(String oldInterfaceName, InterfaceSetting newInterfaceSetting) {
        }

        @HandlerID(updateSettingHandlerId)
        public void updateGlobalProperties(Map<String, String> globalProperties) {
        }

        public Map<String, String> getGlobalProperties() {
            return null;
        }

        public void dispose() {
        }

        @Override
        public void setWaitBuildTimeOut(long timeOut) {
        }

        @Override
        public void setServerConfigurationListeners(ServerConfigurationListener listener) {
        }

        @Override
        public void addListener(ServiceBeansManagerListener listener) {
        }

        @Override
        public void removeListener(ServiceBeansManagerListener listener) {
        }

        @Override
        public void setWorkspaceInfoGetter(WorkspaceInfoGetter workspaceInfoGetter) {
        }

        /**
         * The five lists are matched to the interface by parameter types, so their order here must
         * equal the interface declaration.
         */
        @HandlerID(updateSettingHandlerId)
        public void addAllServiceSetting(List<ProviderSetting> providerSettings,
                                         List<ProviderSettingSet> providerSettingSets, List<InterfaceSetting> interfaceSettings,
                                         List<ComponentSetting> componentSettings, List<ComponentSettingSet> componentSettingSets) {

        }

    }

    /**
     * Read by the unannotated members and by defaultHandler; it stays null until setProxied is
     * called.
     */
    private Object proxied;

    /**
     * Keyed by the interface's Method objects; the values come from the caller's map or are
     * defaultHandler.
     */
    private Map<Method, InvocationHandler> handlers = Maps.newHashMap();
    /**
     * Ignores the proxy argument and calls the same interface method reflectively on the wrapped
     * object.
     */
    private InvocationHandler defaultHandler = new InvocationHandler() {

        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                // Method.invoke wraps anything the target throws in InvocationTargetException, and
                // every throwable is swallowed here, so an InvalidConfigException from the wrapped
                // manager never leaves this handler and the result is null.
                return method.invoke(proxied, args);
            } catch (Throwable e) {
                logger.debug("ServiceBeansManagerProxy invoke exception ", e);
            }
            return null;
        }
    };

    @Override
    public Config getConfig() {
        // Unannotated members skip the handler map entirely and call the wrapped manager directly.
        return ((ServiceBeansManager) proxied).getConfig();
    }

    @Override
    public void stop() {
        ((ServiceBeansManager) proxied).stop();
    }

    @Override
    public Map<String, Object> listServiceInstances() {
        return ((ServiceBeansManager) proxied).listServiceInstances();
    }

    @Override
    public Map<String, Object> listAvailableServiceInstances() {
        return ((ServiceBeansManager) proxied).listAvailableServiceInstances();
    }

    @Override
    @HandlerID(serviceNamesHandlerId)
    public Set<String> listAvailableServiceNames() {
        // A null argument array is accepted by Method.invoke for a method with no parameters; the
        // unchecked cast relies on the handler returning a Set or null.
        return (Set<String>) dispatchWithResult(null);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void removeServices(String... serviceNames) {
        // Wrapping the varargs array keeps it as one argument: removeServices("a", "b") sends
        // {String[]{"a", "b"}}, which fits the single String[] parameter.
        dispatch(new Object[]{serviceNames}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public List<String> disableServices(String... serviceNames) {
        return (List<String>) dispatchWithResult(new Object[]{serviceNames});
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public List<String> enableServices(String... serviceNames) {
        return (List<String>) dispatchWithResult(new Object[]{serviceNames});
    }

    @Override
    @HandlerID(componentHandlerId)
    public Map<String, Object> getAllComponents() {
        return (Map<String, Object>) dispatchWithResult(null);
    }

    /* 这里根据调用栈找到方法，不必注解了*/
    private Method resolveCallerMethod(boolean hasStringParam) {
        // getMethods returns the interface's public methods, including inherited ones, so the
        // lookup covers every interface method by name.
        Method[] methods = ServiceBeansManager.class.getMethods();
        // Frame 0 is getStackTrace, frame 1 is this method, and frame 2 is dispatch,
        // dispatchWithResult or dispatchChecked. Frame 3 is the public interface method whose name is wanted. This
        // must be called only from those helpers, and they only directly from an overriding
        // method. Adding or removing a call layer changes the name found.
        String callerMethodName = Thread.currentThread().getStackTrace()[3].getMethodName();

        for (Method method : methods) {
            // The first name match wins, and getMethods has no guaranteed order, so an overloaded
            // name resolves reliably only when the parameter test below is used.
            if (StringUtils.equals(method.getName(), callerMethodName)) {
                //判断入参
                if (!hasStringParam) {
                    return method;
                } else {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    // String[].class does not equal String.class, so for
                    // removeProviderSetting("p") the varargs overload is passed over and the
                    // single-String one is returned.
                    if (parameterTypes != null && parameterTypes[0].equals(String.class)) {
                        return method;
                    }
                }
            }
        }

        //无此方法
        return null;
    }

    @Override
    @HandlerID(providerHandlerId)
    public Map<String, Object> getAllProviders() {
        return (Map<String, Object>) dispatchWithResult(null);
    }

    @Override
    public Map<String, List<String>> getProviderSetMap() {
        // Plain delegation; a null or non-ServiceBeansManager wrapped object fails here rather
        // than being logged.
        return ((ServiceBeansManager) proxied).getProviderSetMap();
    }

    @Override
    public Map<String, Object> getServiceInstances() {
        return ((ServiceBeansManager) proxied).getServiceInstances();
    }

    @Override
    public List<String> getDisabledInstanceNames() {
        return ((ServiceBeansManager) proxied).getDisabledInstanceNames();
    }

    @Override
    public void setServicesContainer(ServicesContainer servicesContainer) {
        ((ServiceBeansManager) proxied).setServicesContainer(servicesContainer);
    }

    @Override
    public ServicesContainer getServicesContainer() {
        return ((ServiceBeansManager) proxied).getServicesContainer();
    }

    /**
     * Passes null as the proxy argument, so handlers must not rely on it. Failures are logged at
     * warn and never rethrown; callers that declare InvalidConfigException use dispatchChecked. If
     * no method resolves, nothing happens.
     */
    private void dispatch(Object[] parameters, boolean hasString) {
        // A resolved method with no handler entry throws NullPointerException at the lookup, which
        // the catch below logs at warn like any other failure.
        Method method = resolveCallerMethod(hasString);
        if (method != null) {
            try {
                handlers.get(method).invoke(null, method, parameters);
            } catch (Throwable e) {
                logger.warn("invokeMethod " + method.getName() + " failed", e);
            }
        }
    }

    /**
     * Used by the two methods that declare InvalidConfigException; only that exception, thrown by
     * the handler itself, passes out, while any other throwable is logged at warn and dropped.
     */
    private void dispatchChecked(Object[] parameters) throws InvalidConfigException {
        Method method = resolveCallerMethod(false);
        if (method != null) {
            try {
                handlers.get(method).invoke(null, method, parameters);
            } catch (InvalidConfigException e) {
                throw e;
            } catch (Throwable e) {
                logger.warn("invokeMethod " + method.getName() + " failed", e);
            }
        }
    }

    /**
     * The result is null when the method does not resolve, when the handler fails, or when the
     * handler itself returns null; callers cannot tell these apart.
     */
    private Object dispatchWithResult(Object[] parameters) {
        Object result = null;
        Method method = resolveCallerMethod(false);
        if (method != null) {
            try {
                result = handlers.get(method).invoke(null, method, parameters);
            } catch (Throwable e) {
                logger.warn("invokeMethod " + method.getName() + " failed", e);
            }
        }
        return result;
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
        // dispatchChecked is used so that the declared InvalidConfigException can reach the caller
        // instead of being logged.
        dispatchChecked(new Object[]{providerSetting});
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void addComponentSetting(ComponentSetting componentSetting) {
        dispatch(new Object[]{componentSetting}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void removeProviderSetting(String... providerNames) {
        try {
            // This overload looks up its Method directly by the String[] parameter type; resolving
            // it by name with a false flag could return the single-String overload, since both
            // share the name.
            Method method = ServiceBeansManager.class.getMethod("removeProviderSetting", String[].class);
            handlers.get(method).invoke(null, method, new Object[]{providerNames});
        } catch (Throwable e) {
            logger.warn("invokeMethod removeProviderSetting failed", e);
        }
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void removeProviderSetting(String providerName) {
        // Passing true makes resolveCallerMethod choose the overload whose first parameter is
        // String rather than String[].
        dispatch(new Object[]{providerName}, true);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void updateComponentSetting(String componentType, ComponentSetting newComponentSetting) {
        // The argument array must follow the interface's parameter order, since the handler
        // receives it positionally with the Method.
        dispatch(new Object[]{componentType, newComponentSetting}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void updateComponentSettingSet(String type, ComponentSettingSet newComponentSettings) {
        dispatch(new Object[]{type, newComponentSettings}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        dispatch(new Object[]{interfaceSetting}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void updateProviderSetting(String oldProviderSetting, ProviderSetting providerSetting) throws InvalidConfigException {
        // Like addProviderSetting, this goes through dispatchChecked so that
        // InvalidConfigException propagates.
        dispatchChecked(new Object[]{oldProviderSetting, providerSetting});
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void addProviderSettingSet(ProviderSettingSet providerSettingSet) {
        dispatch(new Object[]{providerSettingSet}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void addComponentSettingSet(ComponentSettingSet componentSettings) {
        dispatch(new Object[]{componentSettings}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void removeProviderSettingSet(String... providerSetNames) {
        // The name array is wrapped as a single element, matching the one String[] parameter.
        dispatch(new Object[]{providerSetNames}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void updateProviderSettingSet(String oldProviderSettingName, ProviderSettingSet newProviderSettingSet) {
        dispatch(new Object[]{oldProviderSettingName, newProviderSettingSet}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void removeInterfaceSetting(String... interfaceName) {
        dispatch(new Object[]{interfaceName}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void removeComponentSetting(String... componentType) {
        dispatch(new Object[]{componentType}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void removeComponentSettingSet(String... componentSettingSetNames) {
        dispatch(new Object[]{componentSettingSetNames}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void updateInterfaceSetting(String oldInterfaceSettingName, InterfaceSetting newInterfaceSetting) {
        dispatch(new Object[]{oldInterfaceSettingName, newInterfaceSetting}, false);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void updateGlobalProperties(Map<String, String> globalProperties) {
        // The map is passed as one argument; failures in the handler are logged at warn and not
        // reported to the caller.
        dispatch(new Object[]{globalProperties}, false);
    }

    @Override
    public Map<String, String> getGlobalProperties() {
        // Reads go straight to the wrapped manager, while the paired updateGlobalProperties goes
        // through the handler map.
        return ((ServiceBeansManager) proxied).getGlobalProperties();
    }

    @Override
    public void dispose() {
        ((ServiceBeansManager) proxied).dispose();
    }

    @Override
    public void setWaitBuildTimeOut(long waitBuildTimeOut) {
        ((ServiceBeansManager) proxied).setWaitBuildTimeOut(waitBuildTimeOut);
    }

    @Override
    public void setServerConfigurationListeners(
            ServerConfigurationListener serverConfigurationListener) {
        ((ServiceBeansManager) proxied).setServerConfigurationListeners(serverConfigurationListener);
    }

    @Override
    public void addListener(ServiceBeansManagerListener listener) {
        ((ServiceBeansManager) proxied).addListener(listener);
    }

    @Override
    public void removeListener(ServiceBeansManagerListener listener) {
        ((ServiceBeansManager) proxied).removeListener(listener);
    }

    @Override
    public void setWorkspaceInfoGetter(WorkspaceInfoGetter workspaceInfoGetter) {
        ((ServiceBeansManager) proxied).setWorkspaceInfoGetter(workspaceInfoGetter);
    }

    @Override
    @HandlerID(updateSettingHandlerId)
    public void addAllServiceSetting(
            List<ProviderSetting> providerSettings,
            List<ProviderSettingSet> providerSettingSets,
            List<InterfaceSetting> interfaceSettings,
            List<ComponentSetting> componentSettings,
            List<ComponentSettingSet> componentSettingSets) {
        // The five lists go through the setting-update handler in one call, in the interface's
        // parameter order.
        dispatch(new Object[]{providerSettings, providerSettingSets, interfaceSettings, componentSettings, componentSettingSets}, false);
    }
}
