/*
 * Keeps a concurrent map from full instance name to ServiceInstanceImpl, where each entry
 * describes one service instance and all entries share the one servlet given by setServlet.
 * Setting differences reach doUpdate through DiffDependsUpdater, which removes instances, marks
 * instances as initializing or creates them. The inited and initedFailed callbacks then pick
 * instances by the first part of their name plus a sequence check and attach the built component
 * to them. Additions, removals, initializations and enable changes are reported through a
 * SimpleEventHelper delegate that addListener and removeListener attach listeners to. Each
 * instance gets its name and digest mappings from the Component annotation on its component class.
 */
package com.torrerio.server.master;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.BeanLifecycleListener;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceInterface;
import com.torrerio.server.api.ServiceRequest;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.InstancesSettingDifference;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ServicesContainerImpl extends DiffDependsUpdater implements BeanLifecycleListener, InstancesSettingUpdater, ServicesContainer {
    /**
     * Shared by every instance: getServlets maps each name to it, and each instance's service and
     * getServlet read it on every call, so a later setServlet changes what all instances use.
     */
    private Servlet servlet;
    /**
     * Events go to this delegate. The listeners added through addListener hang off it, so callers
     * never reach the registered listeners directly.
     */
    private Listener listener = SimpleEventHelper.createDelegate(Listener.class);
    /**
     * Keyed by the full instance name. A second put under the same name replaces the earlier
     * instance.
     */
    private ConcurrentMap<String, ServiceInstanceImpl> instances = Maps.newConcurrentMap();
    /**
     * Must be set before inited or initedFailed run, because filterInstances calls it for every
     * candidate instance without a null check.
     */
    private SequenceValidator sequenceValidator;
    private ServletConfig servletConfig;
    /**
     * Stores the config that initService later passes to each instance's init.
     */
    @Override
    public void init(ServletConfig pServletConfig) {
        servletConfig = pServletConfig;
    }

    public void setSequenceValidator(SequenceValidator value){
        sequenceValidator = value;
    }

    /**
     * Called once the component for a first name part has been built. Every instance sharing that
     * first part and passing the sequence check gets the same component object. Disabled instances
     * keep their old state and validity, but onInstanceInited still fires for them.
     */
    @Override
    public void inited(final String name, Object component,final Sequence sequence) {
        for (ServiceInstanceImpl instance : filterInstances(name,sequence)) {
            instance.setComponent(component);
            instance.setStatusToOKIfEnabled();
            listener.onInstanceInited(instance);
        }
    }

    /**
     * Uses the same matching as inited. It attaches the component even though building failed, and
     * it fires onInstanceInitedFailed once per matching instance.
     */
    @Override
    public void initedFailed(final String name, Object component, Sequence sequence) {
        for (ServiceInstanceImpl instance : filterInstances(name,sequence)) {
            instance.setComponent(component);
            instance.setStatusTOFailed();
            listener.onInstanceInitedFailed(instance);
        }
    }

    /**
     * Maps.filterValues returns a live view, so the predicate and the sequence validator run while
     * the caller iterates. StringUtils.equals treats two nulls as equal, so a null name matches
     * instances whose first part is null.
     */
    private Collection<ServiceInstanceImpl> filterInstances(final String name, final Sequence sequence) {
        return Maps.filterValues(instances, new Predicate<ServiceInstanceImpl>() {
            @Override
            public boolean apply(ServiceInstanceImpl instance) {
                return StringUtils.equals(name,instance.firstPartOfName()) && validateSequence(instance.getName(),sequence);
            }
        }).values();
    }

    /**
     * Takes the immediate path: with init set to true the instance becomes OK at once if enabled,
     * and no inited callback is awaited.
     */
    @Override
    public void addService(ServiceInstance aService) {
        addService(aService,true);
    }

    private boolean validateSequence(String name, Sequence sequence) {
        return sequenceValidator.validate(name, sequence);
    }

    /**
     * Removals run first, so a name that is both in the removed and the added lists ends up as a
     * fresh instance. Every added name needs an entry in cur.componentSettings under its first
     * part and an entry in cur.interfaceSettings under its second part, or the get(...) calls
     * yield null and the field access throws. New instances are added with init set to false, so
     * they stay INITIALIZING until inited matches them.
     */
    @Override
    protected void doUpdate(InstancesSettingDifference diff) {
        removeInstances(diff.removedInstanceNames);
        for (String name : diff.updatedInstanceNames) {
            setIniting(name);
        }
        for (InstanceName instanceName: diff.addedInstanceNames) {
            ServiceInstanceImpl service = createInstance(instanceName.name,cur.componentSettings.get(instanceName.firstPart).alias);
            service.setComponentType(cur.componentSettings.get(instanceName.firstPart).type);
            service.setInterfaceType(cur.interfaceSettings.get(instanceName.secondPart).type);
            addService(service,false);
        }
    }

    /**
     * Each name goes through remove, so listeners hear only about names that were actually
     * present.
     */
    private void removeInstances(String[] instanceNames) {
        for (String name : instanceNames) {
            remove(name);
        }
    }

    @Override
    public ServiceInstance getService(String name) {
        return instances.get(name);
    }

    /**
     * Any other ServiceInstance type is dropped without an event. onAddInstance fires before the
     * status is set, so listeners see a new instance with no state yet. An instance replaced under
     * the same name triggers no onRemoveInstance.
     */
    @Override
    public void addService(ServiceInstance aService, boolean init) {
        if(!(aService instanceof ServiceInstanceImpl)){
            return;
        }
        ServiceInstanceImpl serviceInstance = (ServiceInstanceImpl) aService;
        instances.put(aService.getName(), serviceInstance);
        listener.onAddInstance(serviceInstance);
        if (init) {
            serviceInstance.setStatusToOKIfEnabled();
            listener.onInstanceInited(aService);
        } else {
            serviceInstance.setStatusToIniting();
        }
    }

    /**
     * Enables first so init can make the instance OK. The config is whatever init(ServletConfig)
     * stored, or null if that was never called.
     */
    @Override
    public void initService(ServiceInstance instance) {
        instance.setEnabled(true);
        instance.init(servletConfig);
    }

    @Override
    public ServiceInstance removeService(String s) {
        return null;
    }

    /**
     * Returns the removed instance or null, and notifies listeners only when something was
     * removed.
     */
    public ServiceInstanceImpl remove(String name) {
        ServiceInstanceImpl instance = instances.remove(name);
        if (instance != null) {
            listener.onRemoveInstance(instance);
        }
        return instance;
    }

    public void service(ServiceRequest serviceRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {

    }

    /**
     * Copies the values, so later additions or removals do not show in the returned list.
     */
    @Override
    public List<ServiceInstance> getAllInstances() {
        return new ArrayList<ServiceInstance>(instances.values());
    }

    /**
     * Every key maps to the same servlet object, including disabled or invalid instances, for
     * which ServiceInstanceImpl.getServlet would return null. The key set is copied into a list
     * before the map is filled.
     */
    @Override
    public Map<String, Object> getServlets() {
        Map<String, Object> servlets = Maps.newHashMap();
        for (String key : Lists.newArrayList(instances.keySet())) {
            servlets.put(key, servlet);
        }
        return servlets;
    }

    @Override
    public void addListener(Listener listener) {
        SimpleEventHelper.addListener(this.listener, listener);
    }

    @Override
    public void removeListener(Listener listener) {
        SimpleEventHelper.removeListener(this.listener, listener);
    }

    @Override
    public void destroyAllInstance() {

    }

    /**
     * A null or empty names array returns null and fires no event. Unknown names are skipped when
     * setting the flag but are still passed in the enabled or disabled event. The method returns
     * null on both paths.
     */
    @Override
    public List<String> checkEnabledUpdateAndNotify(boolean enalbed, String... names) {
        if (ArrayUtils.isEmpty(names)) {
            return null;
        }
        for (String name : names) {
            ServiceInstance instance = getService(name);
            if (instance != null) {
                instance.setEnabled(enalbed);
            }
        }
        if (enalbed) {
            listener.onInstanceEnabled(names);
        } else {
            listener.onInstanceDisabled(names);
        }
        return null;
    }

    @Override
    public boolean contains(String name) {
        return instances.containsKey(name);
    }

    public void setServlet(Servlet servlet){
        this.servlet = servlet;
    }

    private ServiceInstanceImpl createInstance(String name, String alias) {
        return new ServiceInstanceImpl(name, alias);
    }

    /**
     * A non-static inner class, so service and getServlet reach the container's servlet field
     * directly.
     */
    private class ServiceInstanceImpl implements ServiceInstance {
        private InstanceName instanceName;
        private String componentType;
        private String type;
        /**
         * Filled only from the interface class in setInterfaceType and stored as a copy. It stays
         * null if that class cannot be resolved.
         */
        private String[] protocol;
        /**
         * Becomes true in setStatusToOKIfEnabled (when enabled) or in init, and nothing here sets
         * it back to false. getServlet needs it to be true.
         */
        private boolean valid;
        private State state;
        private Object component;
        /**
         * Starts true, so a freshly added instance becomes OK as soon as it is initialized.
         */
        private boolean enabled = true;
        private Class<?> componentClass;
        /**
         * Until setComponentType finds a Component annotation with a mapping that can be
         * instantiated, names come back as an empty list and digests as empty strings.
         */
        private NameMapping<Object> nameMapping = NullNameMapping.INSTANCE;
        private DigestMapping<Object> digestMapping = NullDigestMapping.INSTANCE;
        private String interfaceType;
        private String alias;

        /**
         * isNoneBlank with a single argument tests that one alias, so a null, empty or whitespace
         * alias falls back to the first part of the instance name.
         */
        public ServiceInstanceImpl(String name,String alias) {
            this.instanceName = new InstanceName(name);
            this.alias = StringUtils.isNoneBlank(alias) ? alias : instanceName.firstPart;
        }

        public void setStatusToIniting() {
            state = State.INITIALIZING;
        }

        public void setComponent(Object component) {
            this.component = component;
        }

        public void setCommonComponents(List<Object> objectInstances) {
        }

        public void setComponents(List<Object> components) {

        }

        @Override
        public List<String> getComponentContentNames() {
            return nameMapping.getNames(component);
        }

        /**
         * Returns one digest per requested path, in the same order and at the same length as the
         * list. An empty list gives an empty array.
         */
        @Override
        public String[] getComponentContentDigests(List<String> list) {
            String[] digests = new String[list.size()];
            for(int i=0; i<digests.length; ++i) {
                digests[i] = this.digestMapping.getDigest(component, list.get(i));
            }
            return digests;
        }

        @Override
        public String getAlias() {
            return this.alias;
        }

        @Override
        public void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
            servlet.service(httpServletRequest,httpServletResponse);
        }

        @Override
        public String getName() {
            return instanceName.name;
        }

        /**
         * Returns null unless the instance is both enabled and valid, which keeps disabled or
         * never-initialized instances from being served.
         */
        @Override
        public Servlet getServlet() {
            return isEnabled() && isValied() ? servlet : null;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        public void setServiceInterface(ServiceInterface serviceInterface){

        }

        @Override
        public void dispose() {

        }

        @Override
        public String getInterfaceType() {
            return interfaceType;
        }

        /**
         * The protocols come from the class named by the interface type. If ClassUtils.forName
         * yields null, the protocol field is left as it was.
         */
        public void setInterfaceType(String interfaceType){
            this.interfaceType = interfaceType;
            Class interfaceClass = ClassUtils.forName(this.interfaceType);
            if(interfaceClass!=null){
                this.setProtocol(ServerImplTool.getProtocolsFromInterfaceClass(interfaceClass));
            }
        }

        @Override
        public String getComponentType() {
            return componentType;
        }

        /**
         * Resolves the component class, derives type from it, then builds the name and digest
         * mappings named in its Component annotation. Each mapping is wrapped so that its failures
         * become empty results. Wherever a step yields null, the earlier value stays in place.
         */
        public void setComponentType(String componentType){
            this.componentType = componentType;
            this.componentClass = ClassUtils.forName(this.componentType);
            if(componentClass!=null){
                this.type = ServerImplTool.getComponentType(componentClass);
                Component componentAnnotation = Tool.getAnnotation(componentClass,Component.class);
                if (componentAnnotation != null) {
                    Class<? extends NameMapping> nameMappingClass = componentAnnotation.nameMapping();
                    if (nameMappingClass != null) {
                        NameMapping<Object> rawNameMapping = (NameMapping<Object>)Tool.safeNewInstance(nameMappingClass);
                        if(rawNameMapping != null) {
                            nameMapping = new NameMappingWrapper(rawNameMapping);
                        }
                    }
                    Class<? extends DigestMapping> digestMappingClass = componentAnnotation.digestMapping();
                    if (digestMappingClass != null) {
                        DigestMapping<Object> rawDigestMapping = (DigestMapping<Object>)Tool.safeNewInstance(digestMappingClass);
                        if(rawDigestMapping != null) {
                            digestMapping = new DigestMappingWrapper(rawDigestMapping);
                        }
                    }
                }
            }
        }

        @Override
        public String getType() {
            return type;
        }

        public void setType(String type){
            this.type = type;
        }

        /**
         * Hands out a copy so callers cannot change the stored array, and turns a null or empty
         * array into the shared empty array.
         */
        @Override
        public String[] getProtocol() {
            return ArrayUtils.isEmpty(protocol) ? ArrayUtils.EMPTY_STRING_ARRAY : ArrayUtils.clone(protocol);
        }

        /**
         * Stores a copy so the caller's array can change later without affecting this instance.
         */
        public void setProtocol(String[] protocol){
            this.protocol = ArrayUtils.isEmpty(protocol) ? ArrayUtils.EMPTY_STRING_ARRAY : ArrayUtils.clone(protocol);
        }

        @Override
        public Object getComponent() {
            return this.component;
        }

        @Override
        public boolean isComponent() {
            return true;
        }

        @Override
        public String firstPartOfName() {
            return instanceName.firstPart;
        }

        @Override
        public String interfaceName() {
            return instanceName.secondPart;
        }

        @Override
        public String interfaceType() {
            return this.interfaceType;
        }

        public String componentType() {
            return componentType;
        }

        @Override
        public boolean isValied() {
            return valid;
        }

        @Override
        public State status() {
            return state;
        }

        public void setStatusTOFailed() {

        }

        /**
         * A disabled instance keeps its previous state and validity, so it does not become valid
         * through an inited callback.
         */
        public void setStatusToOKIfEnabled() {
            if (enabled) {
                this.state = State.OK;
                this.valid = true;
            }
        }

        /**
         * Unlike setStatusToOKIfEnabled, this ignores the enabled flag and makes the instance OK
         * and valid unconditionally.
         */
        @Override
        public boolean init(ServletConfig servletConfig) {
            this.state = State.OK;
            this.valid = true;
            return true;
        }

        public void setIniting() {
            this.state = State.INITIALIZING;
        }
    }

    /**
     * An existing instance only moves to INITIALIZING, and its valid flag is kept, so getServlet
     * still returns the servlet while it reinitializes. A missing instance is created only when
     * cur.componentSettings holds an entry under this full name. It is then added with init set to
     * false.
     */
    public void setIniting(String name) {
        ServiceInstanceImpl instance = ClassUtils.tryCast(instances.get(name), ServiceInstanceImpl.class);
        if (instance == null) {
            if (cur.componentSettings != null && cur.componentSettings.get(name) != null) {
                addService(new ServiceInstanceImpl(name, cur.componentSettings.get(name).alias), false);
            }
            return;
        }
        instance.setIniting();
    }

    /**
     * Shields callers from a faulty mapping: a null result or any RuntimeException becomes an
     * empty list.
     */
    private static class NameMappingWrapper implements NameMapping<Object> {
        NameMapping<Object> mapping;
        public NameMappingWrapper(NameMapping<Object> toWrap) {
            mapping = toWrap;
        }
        @Override
        public List<String> getNames(Object component) {
            try {
                List<String> names = mapping.getNames(component);
                if(names == null) {
                    names = Collections.emptyList();
                }
                return names;
            }
            catch(RuntimeException e) {
                return Collections.emptyList();
            }
        }
    }

    /**
     * A shared stateless default used until a real mapping is found. It returns an empty list for
     * any component.
     */
    private static class NullNameMapping implements NameMapping<Object> {
        static NullNameMapping INSTANCE = new NullNameMapping();
        @Override
        public List<String> getNames(Object component) {
            return Collections.emptyList();
        }
    }

    /**
     * A null digest or any RuntimeException from the wrapped mapping becomes an empty string, so
     * getComponentContentDigests fills every slot.
     */
    private static class DigestMappingWrapper implements DigestMapping<Object> {
        private DigestMapping<Object> mapping;
        DigestMappingWrapper(DigestMapping<Object> toWrap) {
            mapping = toWrap;
        }

        @Override
        public String getDigest(Object component, String path) {
            try {
                String digest = mapping.getDigest(component, path);
                return digest == null ? "" : digest;
            }
            catch(RuntimeException e) {
                return "";
            }
        }
    }

    /**
     * A shared stateless default that gives an empty string for every path.
     */
    private static class NullDigestMapping implements DigestMapping<Object> {
        static NullDigestMapping INSTANCE = new NullDigestMapping();
        @Override
        public String getDigest(Object component, String name) {
            return "";
        }
    }
}
