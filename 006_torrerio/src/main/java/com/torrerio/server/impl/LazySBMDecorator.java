/*
 * Builds each published service only when getService first asks for it, standing in front of a
 * wrapped ServiceBeansManager and ServicesContainer. Component and provider settings are kept as
 * LazyServiceBeanSetting entries that carry callbacks adding them to, and removing them from, the
 * wrapped manager. Built services live in serviceInitializers under spelled "component/interface"
 * keys, and each stored entry holds one permit of workingServiceSemaphore, given back by every
 * path that removes it. The name sets filled when settings are added decide which names getService
 * may build, reject or hand to the wrapped container. After init, a scheduled task deactivates
 * idle components until dispose stops it.
 */
package com.torrerio.server.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceBeansManagerListener;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceRequest;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.common.FilterInnerProvider;
import com.torrerio.server.config.CapacityLimit;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.IdleDispose;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.Named;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.impl.control.MemoryConfig;
import com.torrerio.server.master.ServiceBeansManagerProxy;
import com.torrerio.server.master.ServicesContainerImpl;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.providers.DatasourceDisConnectListener;
import com.torrerio.services.providers.WorkspaceDisConnectedListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.AtomicSafeInitializer;
import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.ConcurrentInitializer;
import org.slf4j.cal10n.LocLogger;

/**
 * Serves as manager, container and listener at once; getServicesContainer returns this object, so
 * callers that go through the manager interface reach the lazy getService below rather than the
 * wrapped container.
 */
@SuppressWarnings("squid:S2160")
public class LazySBMDecorator implements ServiceBeansManager, ServicesContainer, Disposable ,DatasourceDisConnectListener, WorkspaceDisConnectedListener {
    static final String enableLazyInitServiceKey = "enableLazyInitService";
    static final boolean checkServiceWorkingDefault = false;

    // 空闲服务监测配置
    static final String          idleServiceCheckPeriodKey            = "idleServiceCheckPeriod";
    /**
     * Milliseconds, since init schedules with TimeUnit.MILLISECONDS: 30000 runs the idle check
     * every 30 s.
     */
    static final long            defaultIdleServiceCheckPeriod        = 30000;
    static final String          maxServiceIdleTimeKey                = "maxServiceIdleTime";
    /**
     * Milliseconds an instance must go unused before the idle task may pick it: 300000 is 5
     * minutes.
     */
    static final long            defaultMaxServiceIdleTime            = 300000;
    static final String          maxWorkingServiceCountKey            = "maxWorkingServiceCount";
    /**
     * Default number of semaphore permits, which caps how many lazily built services can be held
     * at once.
     */
    static final long            defaultMaxWorkingServiceCount        = 2000;
    private static final String serviceDeactiverThreadName            = "ServiceDeactiver";
    private static final ResourceManager resourceManager                 = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    /**
     * Localized logger whose message bundle is the ResourceManager above.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(LazySBMDecorator.class,
            resourceManager);

    /**
     * 多久释放一次闲置的服务
     */
    private long idleServiceCheckPeriod = defaultIdleServiceCheckPeriod;
    /**
     * 服务最大闲置时间
     */
    private long maxServiceIdleTime = defaultMaxServiceIdleTime;
    /**
     * 是否监测服务正在工作
     */
    private boolean checkServiceWorking = true;
    /**
     * 内存配置管理
     */
    private MemoryConfig memoryConfig = new MemoryConfig(null);
    /**
     * 真实的管理器
     */
    private ServiceBeansManager serviceBeansManager;
    /**
     * 容器对象
     */
    private ServicesContainer servicesContainer;
    /**
     * 已经初始化的服务
     */
    private ConcurrentMap<String, ConcurrentInitializer<LazyServiceInstance>>   serviceInitializers     = new ConcurrentHashMap<>();
    /**
     * 全量的组件配置
     */
    private ConcurrentMap<String, LazyServiceBeanSetting<ComponentSetting>> componentSettings   = new ConcurrentHashMap<>();
    /**
     * 全量的Provider配置
     */
    private ConcurrentMap<String, LazyServiceBeanSetting<ProviderSetting>> providerSettings    = new ConcurrentHashMap<>();
    /**
     * 空闲服务释放调度器
     */
    private ScheduledExecutorService          scheduler;

    /**
     * 信号量。 用于服务数量限制
     */
    private Semaphore workingServiceSemaphore;

    /**
     * Uses the default period, idle time and limit, and turns off the working-state check.
     */
    public LazySBMDecorator(ServiceBeansManager paramServiceBeanBuilder, ServicesContainer paramServicesContainer) {
        this(paramServiceBeanBuilder, paramServicesContainer, defaultIdleServiceCheckPeriod, defaultMaxServiceIdleTime, false, defaultMaxWorkingServiceCount);
    }

    public LazySBMDecorator(ServiceBeansManager paramServiceBeamManager,
                            ServicesContainer paramServicesContainer,
                            long idleServiceCheckPeriod,
                            long maxServiceIdleTime,
                            boolean checkServiceWorking,
                            long maxWorkingServiceCount){
        this.serviceBeansManager = paramServiceBeamManager;
        this.servicesContainer = paramServicesContainer;
        // The wrapped manager is told to wait without limit for builds; setWaitBuildTimeOut on
        // this decorator is empty, so this value is not changed later through it.
        this.serviceBeansManager.setWaitBuildTimeOut(Long.MAX_VALUE);
        this.serviceBeansManager.setServicesContainer(paramServicesContainer);
        this.idleServiceCheckPeriod = idleServiceCheckPeriod;
        this.maxServiceIdleTime = maxServiceIdleTime;
        this.checkServiceWorking = checkServiceWorking;
        // The long count is narrowed to int, so only values up to Integer.MAX_VALUE keep their
        // size.
        this.workingServiceSemaphore = new Semaphore((int) maxWorkingServiceCount);
        logger.info("use idleServiceDeactiveSetting[checkServiceWorking=" + checkServiceWorking + ";maxServiceIdleTime="
                + maxServiceIdleTime + ";idleServiceCheckPeriod=" + idleServiceCheckPeriod + ";maxWorkingServiceCount=" + maxWorkingServiceCount + "]");
    }

    /**
     * Reads idle and capacity settings with a fallback per value: a missing block or a value of 0
     * or less takes the default, so checkPeriod 0 gives 30000 and maxInstanceCount -1 gives 2000.
     */
    public void setServiceInstanceManager(ServiceInstanceManager serviceInstanceManager) {
        IdleDispose idleDispose = serviceInstanceManager.idleDispose;
        this.idleServiceCheckPeriod = idleDispose == null || idleDispose.checkPeriod <= 0 ? defaultIdleServiceCheckPeriod : idleDispose.checkPeriod;
        this.maxServiceIdleTime = idleDispose == null || idleDispose.maxIdleTime <= 0 ? defaultMaxServiceIdleTime : idleDispose.maxIdleTime;
        CapacityLimit capacityLimit = serviceInstanceManager.capacityLimit;
        long maxWorkingServiceCount = capacityLimit == null || capacityLimit.maxInstanceCount <= 0 ? defaultMaxWorkingServiceCount : capacityLimit.maxInstanceCount;
        this.checkServiceWorking = true; // 默认空闲释放是开启的
        // A new semaphore replaces the old one; releaseWorkingSlot reads this field, so permits
        // taken earlier are later returned to the new semaphore.
        this.workingServiceSemaphore = new Semaphore((int) maxWorkingServiceCount);
        logger.info("use idleServiceDeactiveSetting[checkServiceWorking=" + checkServiceWorking + ";maxServiceIdleTime="
                + maxServiceIdleTime + ";idleServiceCheckPeriod=" + idleServiceCheckPeriod + ";maxWorkingServiceCount=" + maxWorkingServiceCount + "]");
    }

    /**
     * init reads the period once when it schedules the task, so a value set after init does not
     * change the running schedule.
     */
    public void setIdleServiceCheckPeriod(long idleServiceCheckPeriod) {
        this.idleServiceCheckPeriod = idleServiceCheckPeriod;
    }

    /**
     * Takes effect on the next idle check, because the task builds its selector from this field on
     * every run.
     */
    public void setMaxServiceIdleTime(long maxServiceIdleTime) {
        this.maxServiceIdleTime = maxServiceIdleTime;
    }

    /**
     * Replaces the limiter used by both tryAcquireWorkingSlot and releaseWorkingSlot.
     */
    public void setWorkingServiceSemaphore(Semaphore workingServiceSemaphore) {
        this.workingServiceSemaphore = workingServiceSemaphore;
    }

    public long getIdleServiceCheckPeriod() {
        return idleServiceCheckPeriod;
    }

    public long getMaxServiceIdleTime() {
        return maxServiceIdleTime;
    }

    public Semaphore getWorkingServiceSemaphore() {
        return workingServiceSemaphore;
    }

    @Override
    public void init(ServletConfig pServletConfig) {
        servicesContainer.init(pServletConfig);
        this.scheduler = Executors.newScheduledThreadPool(1, new NamedThreadFactory(serviceDeactiverThreadName));// 使用单线程处理。
        // The first check waits a fixed 30000 ms whatever the configured period; later checks
        // follow idleServiceCheckPeriod.
        this.scheduler.scheduleAtFixedRate(new IdleServicesDeactiveTask(), 30000, idleServiceCheckPeriod, TimeUnit.MILLISECONDS);
    }

    @Override
    public void addService(ServiceInstance aService) {
        logger.debug("excute addService");
    }

    @Override
    public ServiceInstance getService(String name) {
        ConcurrentInitializer<LazyServiceInstance> instanceInter = serviceInitializers.get(name);
        // 已经有初始化的事直接返回
        if (instanceInter != null) {
            // 如果使用的是原生的
            if (servicesContainer instanceof ServicesContainerImpl) {
                return servicesContainer.getService(name);
            } else {
                return resolveInstance(instanceInter);
            }
        }
        // 不在懒加载服务列表中的直接返回空
        if (!lazyServiceNames.contains(name)) {
            return null;
        }
        if (disabledServiceNames.contains(name)) {
            return null;
        }
        // 如果是启动的时候就初始化
        if (initOnCreateServiceNames.contains(name)){
            return serviceBeansManager.getServicesContainer().getService(name);
        }
        // 如果超过服务最大限制
        if (!tryAcquireWorkingSlot()) {
            return createFailedInstance(name);

        }
        ConcurrentInitializer<LazyServiceInstance> serviceInitializer = createInitializer(name);
        // Two threads can reach this point for one name; putIfAbsent keeps only the first
        // initializer, so exactly one entry and one permit stand for the name.
        ConcurrentInitializer<LazyServiceInstance> oldInitializer = serviceInitializers
                .putIfAbsent(name, serviceInitializer);
        instanceInter =
                oldInitializer == null ? serviceInitializer : oldInitializer;
        // The thread that lost the race took a permit of its own, which is returned here so the
        // count still equals the number of stored entries.
        if (oldInitializer != null) {
            // 已经有其他线程占有了该服务，直接释放信号量
            releaseWorkingSlot();
        }
        // All callers share one initializer, so the build runs once and the other callers receive
        // its result.
        return resolveInstance(instanceInter);
    }

    /**
     * Returns a fresh set, so changing it does not touch the decorator; names whose build failed
     * still appear, because their initializer stays in the map.
     */
    public Set<String> getAllInitedInstancesName(){
        Set<String> initedNames = Sets.newConcurrentHashSet();
        initedNames.addAll(serviceInitializers.keySet());
        // 把一开始就初始化的服务加进去。
        initedNames.addAll(initOnCreateServiceNames);
        return initedNames;
    }

    private void releaseWorkingSlot() {
        this.workingServiceSemaphore.release();
    }

    /**
     * 因为进行了限流，超出的服务直接返回失败状态
     */
    private ServiceInstance createFailedInstance(String fullName) {
        // 创建失败的实例
        String[] nameSplits = StringUtils.split(fullName, "/");

        DefaultServiceInstance defaultServiceInstance = new DefaultServiceInstance(fullName, nameSplits[0], nameSplits[1], false,
            memoryConfig.getComponentSetting(nameSplits[0]).alias);
        defaultServiceInstance.setStatusTOFailed();
        LazyServiceInstance failedInstance = new LazyServiceInstance(defaultServiceInstance);

        logger.debug("the count of working services exceed max limit");
        return failedInstance;
    }

    @Override
    public void addService(ServiceInstance aService, boolean init) {
        logger.debug("excute addService");
    }

    /**
     * LazySBMDecorator not support initService function.
     */
    @Override
    public void initService(ServiceInstance instance) {
        logger.debug("excute initService");
    }

    @Override
    public ServiceInstance removeService(String name) {
        throw new UselessException();
    }

    public void service(ServiceRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        logger.debug("excute service");
    }

    @Override
    public List<ServiceInstance> getAllInstances() {
        // Reports only what the wrapped container holds, not the lazy wrappers kept in
        // serviceInitializers.
        return servicesContainer.getAllInstances();
    }

    @Override
    public Map<String, Object> getServlets() {
        throw new OnlyDSBMException();
    }

    @Override
    public void addListener(ServicesContainer.Listener listener) {
        // Listeners are registered on the wrapped container, so they see the services it builds.
        servicesContainer.addListener(listener);
    }

    @Override
    public void removeListener(ServicesContainer.Listener listener) {
        servicesContainer.removeListener(listener);
    }

    @Override
    public void destroyAllInstance() {
        logger.debug("excute destroyAllInstance");
    }

    @Override
    public List<String> checkEnabledUpdateAndNotify(boolean enalbed,
            String... instances) {
        throw new OnlyDSBMException();
    }

    @Override
    public boolean contains(String name) {
        throw new OnlyDSBMException();
    }

    @Override
    public Config getConfig() {
        // The MemoryConfig mirrors every setting that passed through this decorator, including
        // settings whose services were never built.
        return memoryConfig;
    }

    @Override
    public void stop() {
        // Only the wrapped manager is stopped; the idle scheduler keeps running until dispose.
        serviceBeansManager.stop();
    }

    @Override
    public Map<String, Object> listServiceInstances() {
        throw new UselessException();
    }

    @Override
    public Map<String, Object> listAvailableServiceInstances() {
        throw new UselessException();
    }

    @Override
    public Set<String> listAvailableServiceNames() {
        return serviceBeansManager.listAvailableServiceNames();
    }

    @Override
    public void removeServices(String... instanceNames) {
        logger.debug("excute removeServices");
    }

    @Override
    public List<String> disableServices(String... serviceNames) {
        List<LazyServiceInstance> activeInstances = new ArrayList<LazyServiceInstance>();
        List<String> activateNames = new ArrayList<String>();
        List<String> deactivatedNames = new ArrayList<>();
        ConcurrentMap<String, LazyServiceBeanSetting<ComponentSetting>> componentSettMap = this.componentSettings;
        LazyServiceInstance lazyServiceInstance;
        LazyServiceBeanSetting<ComponentSetting> componentSettingLazyServiceBeanSetting;
        for (int i = 0; i < serviceNames.length; i++) {
            // Built instances are looked up by spelled name, and the component setting by the
            // spelled text before "/". A name whose component is not registered is skipped.
            lazyServiceInstance = resolveInstance(serviceInitializers.get(ChineseSpelling.getInstance().getSpelling(serviceNames[i])));
            componentSettingLazyServiceBeanSetting = componentSettMap.get(ChineseSpelling.getInstance().getSpelling(StringUtils.substringBefore(serviceNames[i], "/")));
            // Names that are neither built nor init-on-create are skipped and left out of the
            // result; disabling "a/x" (built), "b/y" (init-on-create) and "c/z" (neither) returns
            // [a/x, b/y].
            if (lazyServiceInstance != null) {
                activeInstances.add(lazyServiceInstance);
                deactivatedNames.add(serviceNames[i]);
            } else {
                if (componentSettingLazyServiceBeanSetting != null && componentSettingLazyServiceBeanSetting.get().initOnCreate) {
                    activateNames.add(serviceNames[i]);
                    deactivatedNames.add(serviceNames[i]);
                }
            }
        }

        serviceBeansManager.disableServices(activateNames.toArray(new String[activateNames.size()]));
        // Deactivation also deactivates the component's providers and returns one permit per
        // instance, so other built services of the same component can be affected.
        this.deactiveIdleServices(activeInstances);
        return deactivatedNames;
    }

    @Override
    public List<String> enableServices(String... serviceNames) {
        long startTime = System.currentTimeMillis();
        logger.warn("com.torrerio.server.impl.LazySBMDecorator.enableServices");
        List<String> results = serviceBeansManager.enableServices(serviceNames);
        //enableServices走的是delegate，没有走lazy;
        for (String serviceName : serviceNames) {
            if (serviceInitializers.get(serviceName) == null) {
                ServiceInstance serviceInstance = getService(serviceName);
                // getService returns null for names outside the lazy set, and init-on-create names
                // come back as the wrapped container's instance, so only lazy wrappers get their
                // access time reset.
                if (serviceInstance != null && serviceInstance instanceof LazyServiceInstance) {
                    // 对其最后访问时间重置，否则服务尚未启动就会被监控置为DISABLED状态
                    ((LazyServiceInstance) serviceInstance).setLastAccess(System.currentTimeMillis());
                }
            }
        }
        return results;
    }

    @Override
    public Map<String, Object> getAllComponents() {
        return serviceBeansManager.getAllComponents();
    }

    @Override
    public Map<String, Object> getAllProviders() {
        return serviceBeansManager.getAllProviders();
    }

    @Override
    public Map<String, List<String>> getProviderSetMap() {
        throw new UselessException();
    }

    @Override
    public Map<String, Object> getServiceInstances() {
        throw new UselessException();
    }

    @Override
    public List<String> getDisabledInstanceNames() {
        throw new UselessException();
    }

    @Override
    public void setServicesContainer(ServicesContainer value) {

    }

    @Override
    public void setWorkspaceInfoGetter(WorkspaceInfoGetter workspaceInfoGetter) {
        serviceBeansManager.setWorkspaceInfoGetter(workspaceInfoGetter);
    }

    @Override
    public ServicesContainer getServicesContainer() {
        // Returning this keeps lookups through the manager interface on the lazy path.
        return this;
    }

    @Override
    public void addProviderSetting(ProviderSetting setting) throws InvalidConfigException {
        memoryConfig.addProviderSetting(setting);
        // The provider is keyed by its raw name here. addAllServiceSetting keys providers the
        // same way.
        putSetting(setting, providerSettings, this::addProviderSettingWithInners, serviceBeansManager::removeProviderSetting);
    }

    /**
     * Keys the entry by the raw setting name and replaces any entry already under that name; the
     * add and remove callbacks are handed to LazyServiceBeanSetting for when it acts on the
     * wrapped manager.
     */
    private <T extends Named> void putSetting(T setting, Map<String, LazyServiceBeanSetting<T>> map,
                                              LazyServiceBeanSetting.Add<T> add, LazyServiceBeanSetting.Remove remove) {
        map.put(setting.name, new LazyServiceBeanSetting<T>(setting, add, remove));
    }

    /**
     * Keys by the spelled name, matching the component part of the spelled service keys that
     * activateAndGetService and deactiveIdleServices split out.
     */
    private <T extends Named> void putSpelledSetting(T setting, Map<String, LazyServiceBeanSetting<T>> map,
                                                     LazyServiceBeanSetting.Add<T> add, LazyServiceBeanSetting.Remove remove) {
        map.put(ChineseSpelling.getInstance().getSpelling(setting.name), new LazyServiceBeanSetting<T>(setting, add, remove));
    }

    /**
     * Named inner providers are looked up in memoryConfig and added to the wrapped manager before
     * the outer provider, so the outer one is added after them; InvalidConfigException leaves as
     * an unchecked IllegalArgumentException.
     */
    private void addProviderSettingWithInners(ProviderSetting setting) {
        try {
            if (ArrayUtils.isNotEmpty(setting.innerProviders)) {
                FilterInnerProvider filterInnerProvider = new FilterInnerProvider(setting.innerProviders);
                List<ProviderSetting> providerSettings = memoryConfig.listProviderSettings(filterInnerProvider);
                for (String innerProvider : setting.innerProviders) {
                    ProviderSetting innerProviderSetting = filterInnerProvider.getInnerProviderSetting(providerSettings, innerProvider);
                    this.serviceBeansManager.addProviderSetting(innerProviderSetting);
                }
            }
            this.serviceBeansManager.addProviderSetting(setting);
        } catch (InvalidConfigException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void addAllServiceSetting(List<ProviderSetting> providerSettings1, List<ProviderSettingSet> providerSettingSets,
                                     List<InterfaceSetting> interfaceSettings, List<ComponentSetting> componentSettings1, List<ComponentSettingSet> componentSettingSets) {
        if (CollectionUtils.isNotEmpty(providerSettingSets)|| CollectionUtils.isNotEmpty(componentSettingSets)) {
            logger.debug("excute addAllServiceSetting providerSets componentSets todo");
        }

        // Interface settings are not deferred: both the mirror and the wrapped manager receive
        // them at once.
        interfaceSettings.forEach(interfaceSetting -> {
            memoryConfig.addInterfaceSetting(interfaceSetting);
            serviceBeansManager.addInterfaceSetting(interfaceSetting);
        });

        // memoryConfig and init-on-create activation are updated per setting inside the loops.
        // Providers are merged into the shared map before components are registered, and
        // init-on-create components go into the shared map at once, since activation looks them
        // up there. The other components and the name sets are merged only at the end.
        Map<String, LazyServiceBeanSetting<ProviderSetting>> providerSettings = new HashMap<>(providerSettings1.size());
        Map<String, LazyServiceBeanSetting<ComponentSetting>> componentSettings = new HashMap<>(componentSettings1.size());
        providerSettings1.forEach(providerSetting -> {
            memoryConfig.addProviderSetting(providerSetting);
            putSetting(providerSetting, providerSettings, this::addProviderSettingWithInners, serviceBeansManager::removeProviderSetting);
        });
        // Providers must be in the shared map before components are registered, because activating
        // an init-on-create component looks its providers up there.
        this.providerSettings.putAll(providerSettings);
        Set<String> lazyNames = new HashSet<String>(componentSettings1.size());
        Set<String> disableNames = new HashSet<String>(componentSettings1.size());
        Set<String> initOnCreateNames = new HashSet<String>();
        componentSettings1.forEach(componentSetting -> {
            // Each component picks its target map by itself: init-on-create ones go into the
            // shared map, the rest into the local one that is merged afterwards.
            registerComponentSetting(componentSetting, componentSetting.initOnCreate ? this.componentSettings : componentSettings, lazyNames, disableNames, initOnCreateNames);
        });

        this.componentSettings.putAll(componentSettings);

        // Until these merges, getService still returns null for the new names, since it checks
        // lazyServiceNames first.
        this.lazyServiceNames.addAll(lazyNames);
        this.disabledServiceNames.addAll(disableNames);
        this.initOnCreateServiceNames.addAll(initOnCreateNames);
        return;
    }

    /**
     * Spelled keys of the services getService may build; a name missing here makes getService
     * return null.
     */
    private Set<String> lazyServiceNames = Sets.newConcurrentHashSet();

    /**
     * Spelled keys listed as disabled interfaces; getService returns null for them even when they
     * are also in the lazy set.
     */
    private Set<String> disabledServiceNames = Sets.newConcurrentHashSet();

    /**
     * Spelled keys whose eager activation returned an instance; getService forwards these to the
     * wrapped manager's container.
     */
    private Set<String> initOnCreateServiceNames = Sets.newConcurrentHashSet();

    @Override
    public void addComponentSetting(ComponentSetting componentSetting) {
        // Registers directly into the shared maps and sets, so the new names are usable as soon as
        // this returns.
        registerComponentSetting(componentSetting, componentSettings, lazyServiceNames, disabledServiceNames, initOnCreateServiceNames);
    }

    private void registerComponentSetting(ComponentSetting setting, Map<String, LazyServiceBeanSetting<ComponentSetting>> componentSettings,
                                          Set<String> lazyServiceNames, Set<String> disabledServiceNames, Set<String> initedServiceNames) {
        // Steps run in this order: mirror the setting, classify its names, store the lazy entry,
        // then activate. Activation reads the stored entry, so putSpelledSetting must come before
        // collectInitializedServices.
        this.memoryConfig.addComponentSetting(setting);

        classifyInterfaces(setting, lazyServiceNames, disabledServiceNames);
        putSpelledSetting(setting, componentSettings, serviceBeansManager::addComponentSetting,
                componentName -> serviceBeansManager.removeComponentSetting(componentName));
        if (setting.initOnCreate) {
            collectInitializedServices(setting, initedServiceNames);
        }
    }

    private void collectInitializedServices(ComponentSetting pSetting, Set<String> initedServiceNames) {
        // Every listed interface is activated synchronously, disabled ones included, and a name is
        // recorded only when activation returned an instance, so names that failed to start stay
        // out of the init-on-create set.
        Set<String> serviceNames = new HashSet<>();
        String[] interfaceNames = splitNames(pSetting.interfaceNames);
        BiConsumer<Set, String[]> buildServiceNames = (sNames, itNames) -> {
            for (String interfaceName : itNames) {
                sNames.add(buildServiceKey(pSetting, interfaceName));
            }
        };

        buildServiceNames.accept(serviceNames, interfaceNames);

        serviceNames.forEach(serviceName -> {
            ServiceInstance serviceInstance = activateAndGetService(serviceName);
            if (serviceInstance != null) {
                initedServiceNames.add(serviceName);
            }
        });
    }

    /**
     * 如果只发布了一个服务，不需要判断
     */
    private void classifyInterfaces(ComponentSetting setting, Set<String> lazyServiceNames, Set<String> disabledServiceNames) {
        // With "rest,wms" and disabled "wms" the lazy set gets c/rest and c/wms and the disabled
        // set gets c/wms; an empty interface list adds nothing to either set.
        String[] interfaceNames = splitNames(setting.interfaceNames);
        if (interfaceNames.length == 1 && StringUtils.isEmpty(setting.disabledInterfaceNames)) {
            lazyServiceNames.add(buildServiceKey(setting, interfaceNames[0]));
        } else {
            String[] disabledInterfaceNames = splitNames(setting.disabledInterfaceNames);
            BiConsumer<Set, String[]> buildServiceNames = (sNames, itNames) -> {
                for (String interfaceName : itNames) {
                    sNames.add(buildServiceKey(setting, interfaceName));
                }
            };
            buildServiceNames.accept(lazyServiceNames, interfaceNames);
            buildServiceNames.accept(disabledServiceNames, disabledInterfaceNames);
        }
    }

    private String buildServiceKey(Named setting,String interfaceName){
        // The whole "name/interface" string is spelled, so every map and set uses this spelled
        // form as its key.
        return ChineseSpelling.getInstance().getSpelling(setting.name + "/" + interfaceName);
    }

    private static String[] splitNames(String names) {
        // StringUtils.split skips empty tokens and does not trim, so "a,,b" gives [a, b], "a, b"
        // gives [a, " b"] and null gives the empty array.
        String[] splitNames = StringUtils.split(names, ",");
        return splitNames == null ? ArrayUtils.EMPTY_STRING_ARRAY : splitNames;
    }

    @Override
    public void removeProviderSetting(String... names) {
        Arrays.stream(names).forEach(this::removeProviderSetting);
    }

    @Override
    public void removeProviderSetting(String name) {
        // Looks up by the raw name, as addProviderSetting stores it; an unknown name changes
        // nothing, not even the mirror.
        LazyServiceBeanSetting<ProviderSetting> remove = providerSettings.remove(name);
        if (remove != null) {
            remove.dispose();
            memoryConfig.removeProviderSetting(name);
        }
    }

    @Override
    public void updateComponentSetting(String componentName,
                                       ComponentSetting newComponentSet) {
        // The component must already be registered under its spelled name, because get() is called
        // on the looked-up entry without a null check.
        LazyServiceBeanSetting<ComponentSetting> oldComponentSet = this.componentSettings.get(ChineseSpelling.getInstance().getSpelling(componentName));
        boolean needToActive = false;
        // When both old and new settings are lazy and any old interface has been built, the new
        // setting is activated eagerly after the swap, so those services are rebuilt through the
        // wrapped manager right away.
        if (!oldComponentSet.get().initOnCreate && !newComponentSet.initOnCreate) {
            for (String interfaceName : splitNames(oldComponentSet.get().interfaceNames)) {
                if (serviceInitializers.get(ChineseSpelling.getInstance().getSpelling(componentName + "/" + interfaceName)) != null) {
                    needToActive = true;
                }
            }
        }
        // Moving from lazy to init-on-create drops the initializer of each built instance and
        // returns its permit here, so removeComponentSettingByName below does not release it
        // again. The keys are spelled like those in serviceInitializers.
        if (!oldComponentSet.get().initOnCreate && newComponentSet.initOnCreate) {
            // Keys come from the new interface list; keys only in the old list are removed, with
            // their permits, by removeComponentSettingByName.
            String[] interfaceSetting = newComponentSet.interfaceNames == null ? new String[] {
            } : StringUtils.split(newComponentSet.interfaceNames, ",");
            String serviceKey;
            int i = 0;
            while (interfaceSetting.length > i) {
                serviceKey = buildServiceKey(newComponentSet, interfaceSetting[i]);
                if (serviceInitializers.remove(serviceKey) != null) {
                    //如果是需要占用信号量的则释放，只从lazy转为initonCreate则不需要（同时，initonCreate可能先于lazy被调用）
                    releaseWorkingSlot();
                }
                i++;
            }
        }
        // Removal before adding matters: it drops the old names and lazy entry, and
        // addComponentSetting then activates the new setting if it is init-on-create.
        removeComponentSettingByName(componentName);
        addComponentSetting(newComponentSet);
        if (needToActive) {
            // The rebuilt names land in initOnCreateServiceNames, and their initializers were
            // removed above, so getService now routes them to the wrapped container.
            collectInitializedServices(newComponentSet, initOnCreateServiceNames);
        }

        return;
    }

    @Override
    public void updateComponentSettingSet(String name,
                                          ComponentSettingSet newComponentSetSet) {
        logger.debug("excute updateComponentSettingSet");
    }

    @Override
    public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        memoryConfig.addInterfaceSetting(interfaceSetting);
        serviceBeansManager.addInterfaceSetting(interfaceSetting);
    }

    @Override
    public void updateProviderSetting(String providerName, ProviderSetting newProviderSetting) throws InvalidConfigException {
        memoryConfig.updateProviderSetting(providerName, newProviderSetting);
        serviceBeansManager.updateProviderSetting(providerName, newProviderSetting);
        if (serviceInitializers.isEmpty()) {
            return;
        }
        List<ComponentSetting> componentSettings = memoryConfig.listComponentSettings(new DefaultServiceBeansManager.ComponentFilterByProviderName(providerName));
        if (componentSettings.isEmpty()) {
            return;
        }

        List<String> componentNames = componentSettings.stream().map(c -> c.name).collect(
                Collectors.toList());
        for (Map.Entry<String, ConcurrentInitializer<LazyServiceInstance>> entry : serviceInitializers.entrySet()) {
            try {
                // AtomicSafeInitializer.get builds on the calling thread when no thread has
                // started the build yet, so this loop can itself trigger a pending build.
                LazyServiceInstance serviceInstance = entry.getValue().get();
                if (componentNames.contains(serviceInstance.getName().split("/")[0])) {
                    // The fresh instance comes from the wrapped container, not from this
                    // decorator, so no permit or initializer changes here.
                    ServiceInstance serviceInstance1 = servicesContainer.getService(serviceInstance.getName());
                    if (serviceInstance1 != null) {
                        serviceInstance.setServiceInstance(serviceInstance1);
                    }
                }
            } catch (ConcurrentException e) {
                //服务未创建，不做处理
            }

        }
    }

    @Override
    public void addProviderSettingSet(ProviderSettingSet providerSet) {
        logger.debug("excute addProviderSettingSet");
    }

    @Override
    public void addComponentSettingSet(ComponentSettingSet componentSettingSet) {
        logger.debug("excute addComponentSettingSet");
    }

    @Override
    public void removeProviderSettingSet(String... names) {
        logger.debug("excute removeProviderSettingSet");
    }

    @Override
    public void updateProviderSettingSet(String name, ProviderSettingSet content) {
        logger.debug("excute updateProviderSettingSet");
    }

    @Override
    public void removeInterfaceSetting(String... interfacesNames) {
        // 先移除相关的服务初始化器，再删除配置
        for (int i = 0; i < interfacesNames.length; i++) {
            // Each matching initializer is removed and its permit returned, so the next getService
            // for that interface builds a new one.
            deleteServiceInitializer(interfacesNames[i]);
        }
        serviceBeansManager.removeInterfaceSetting(interfacesNames);
        for (int i = 0; i < interfacesNames.length; i++) {
            memoryConfig.removeInterfaceSetting(interfacesNames[i]);
        }
    }

    @Override
    public void removeComponentSetting(String... componentNames) {
        // Both branches have the same effect per name; unknown names are ignored.
        if (componentNames.length == 1) {
            removeComponentSettingByName(componentNames[0]);
        } else {
            Arrays.stream(componentNames).forEach(this::removeComponentSettingByName);
        }
    }

    /**
     * An unknown spelled name returns early, so neither the mirror nor the name sets change;
     * otherwise the lazy entry is disposed and every derived service key is dropped from all name
     * sets and from the initializer map.
     */
    private void removeComponentSettingByName(String componentName) {
        LazyServiceBeanSetting<ComponentSetting> remove = componentSettings.remove(ChineseSpelling.getInstance().getSpelling(componentName));
        if (remove == null) return;
        memoryConfig.removeComponentSetting(componentName);
        remove.dispose();
        removeServiceNames(buildServiceKeys(remove.get()));
    }

    private void removeServiceNames(String[] serviceKeys) {
        // Each key is removed from all three name sets, and a permit is returned only when an
        // initializer was actually removed, so keys that were never built do not add permits.
        if (serviceKeys == null) return;
        Arrays.stream(serviceKeys).forEach(name->{
            lazyServiceNames.remove(name);
            disabledServiceNames.remove(name);
            initOnCreateServiceNames.remove(name);
            if (serviceInitializers.remove(name) != null) {
                releaseWorkingSlot();
            }
        });
    }

    /**
     * Overwrites the split array in place, turning each interface name into its spelled
     * "component/interface" key.
     */
    private String[] buildServiceKeys(ComponentSetting componentSetting){
        String[] interfaceNames = splitNames(componentSetting.interfaceNames);
        for (int i = 0; i < interfaceNames.length; i++) {
            String interfaceName = interfaceNames[i];
            interfaceNames[i] = buildServiceKey(componentSetting,interfaceName);
        }
        return interfaceNames;
    }

    @Override
    public void removeComponentSettingSet(String... names) {
        logger.debug("excute removeComponentSettingSet");
    }

    @Override
    public void updateInterfaceSetting(String interfaceName, InterfaceSetting newInterfaceSetting) {
        // Matching initializers are dropped before the settings change, so later lookups build
        // against the new interface setting.
        deleteServiceInitializer(interfaceName);
        memoryConfig.updateInterfaceSetting(interfaceName, newInterfaceSetting);
        serviceBeansManager.updateInterfaceSetting(interfaceName, newInterfaceSetting);
        for (Map.Entry<String, ConcurrentInitializer<LazyServiceInstance>> entry : serviceInitializers.entrySet()) {
            try {
                LazyServiceInstance serviceInstance = entry.getValue().get();
                // The comparison is case-sensitive, while deleteServiceInitializer above matched
                // interface names ignoring case.
                if (StringUtils.equals(interfaceName, serviceInstance.interfaceName())) {
                    ServiceInstance serviceInstance1 = servicesContainer.getService(serviceInstance.getName());
                    if (serviceInstance1 != null) {
                        serviceInstance.setServiceInstance(serviceInstance1);
                    }
                }
            } catch (ConcurrentException e) {
                //服务未创建，不做处理
            }

        }
    }

    /**
     * Only keys that split into exactly two non-empty parts are checked; "map/REST" matches
     * interface "rest". Returning a permit only when remove finds the key keeps a permit from
     * being returned twice for one key.
     */
    private void deleteServiceInitializer(String interfaceName){
        // Iterating a ConcurrentHashMap key set while removing from the map is allowed; the
        // iterator never throws ConcurrentModificationException.
        serviceInitializers.keySet().stream().forEach(key -> {
            String[] names = StringUtils.split(key, "/");
            if (names.length == 2) {
                if (interfaceName.equalsIgnoreCase(names[1]) && serviceInitializers.remove(key) != null) {
                    releaseWorkingSlot();
                }
            }
        });
    }

    @Override
    public void updateGlobalProperties(Map<String, String> newGlobalProperities) {
        serviceBeansManager.updateGlobalProperties(newGlobalProperities);
    }

    @Override
    public Map<String, String> getGlobalProperties() {
        return serviceBeansManager.getGlobalProperties();
    }

    @Override
    public void dispose() {
        serviceBeansManager.dispose();
        if (scheduler != null) {
            this.scheduler.shutdown();
            this.scheduler = null;
        }
    }

    @Override
    public void setWaitBuildTimeOut(long value) {
    }

    @Override
    public void setServerConfigurationListeners(ServerConfigurationListener inner) {
        serviceBeansManager.setServerConfigurationListeners(inner);
    }

    @Override
    public void addListener(ServiceBeansManagerListener listener) {
        serviceBeansManager.addListener(listener);
    }

    @Override
    public void removeListener(ServiceBeansManagerListener listener) {
        serviceBeansManager.removeListener(listener);
    }

    /*
     * 判断服务运行状态，进而实施激活动作。
     *
     */
    private ConcurrentInitializer<LazyServiceInstance> createInitializer(String fullName) {
        // The anonymous AtomicSafeInitializer runs initialize at most once, and its result stays
        // cached for as long as the entry is in the map.
        return new AtomicSafeInitializer<LazyServiceInstance>() {
            @Override
            protected LazyServiceInstance initialize() throws ConcurrentException {
                try {
                    // A runtime failure produces a failed instance that is cached like a real one
                    // and keeps its permit until the entry is removed by deactivation or a
                    // settings change.
                    return createLazyInstance(fullName);
                }catch (RuntimeException e){
                    // 激活失败时返回状态为失败的服务实例
                    String[] nameSplits = StringUtils.split(fullName, "/");

                    DefaultServiceInstance defaultServiceInstance = new DefaultServiceInstance(fullName, nameSplits[0], nameSplits[1], false,
                            memoryConfig.getComponentSetting(nameSplits[0]).alias);
                    defaultServiceInstance.setStatusTOFailed();
                    LazyServiceInstance failedInstance = new LazyServiceInstance(defaultServiceInstance);
                    return failedInstance;
                }
            }
        };
    }

    private ServiceInstance activateAndGetService(String fullName) {
        // A service the wrapped container already has is returned without activating anything.
        ServiceInstance service = serviceBeansManager.getServicesContainer().getService(fullName);
        if (service != null){
            return service;
        }
        String componentName = StringUtils.substringBefore(fullName, "/");
        // The key is the spelled component part of the spelled service name, matching
        // putSpelledSetting; a component that is not registered makes component.get() throw.
        LazyServiceBeanSetting<ComponentSetting> component = this.componentSettings.get(componentName);
        // Providers are activated before their component, in the order listed in the component's
        // providers string.
        for (String providerName : splitNames(component.get().providers)) {
            // 对于从component中移除了provider的场景，不再尝试异步激活该provider
            providerSettings.getOrDefault(providerName, LazyServiceBeanSetting.empty()).active();
        }
        component.active();
        // 使用ServiceBeansManagerProxy时，需等待服务启动完成后再获取服务
        if (serviceBeansManager instanceof ServiceBeansManagerProxy) {
            // 最多等待八秒
            int i = 0;
            // contains is tested before getService, so isValied is never called on an absent name;
            // the loop sleeps 100 ms per pass for at most 80 passes.
            while ((!serviceBeansManager.getServicesContainer().contains(fullName) || !serviceBeansManager.getServicesContainer().getService(fullName).isValied()) && i++ < 80) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.info("createInstance failed", e);
                }
            }
        }
        // May return null when the service did not appear, and createLazyInstance wraps that
        // result as it is.
        return serviceBeansManager.getServicesContainer().getService(fullName);
    }

    /**
     * 1.有
     *     1.1激活 component，provider
     *     1.2可用，返回
     *     1.3失败，重试
     * 2.无
     *     2.1激活 component provider
     *     2.2返回
     */
    private LazyServiceInstance createLazyInstance(String fullName) {
        logger.info("pull up the service " + fullName + " dynamically");
        ServiceInstance serviceInstance = activateAndGetService(fullName);
        // The wrapper handles RetryException by asking this decorator for the name again, so the
        // retry goes to whatever entry the map holds then, built anew if the old one was removed.
        return new LazyServiceInstance(serviceInstance) {
            @Override
            public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
                try {
                    super.service(req, res);
                } catch (RetryException e) {
                    LazySBMDecorator.this.getService(getName()).service(req, res);
                }
            }
        };
    }

    private boolean tryAcquireWorkingSlot() {
        boolean acquired;
        try {
            // Waits up to 30 ms for a permit; an interrupt while waiting counts as no permit.
            acquired = this.workingServiceSemaphore.tryAcquire(30, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            acquired = false;
        }
        return acquired;
    }

    private static <T extends ServiceInstance> T resolveInstance(ConcurrentInitializer<T> init) {
        try {
            // A null initializer gives null, which getService relies on for names that were never
            // built; ConcurrentException becomes IllegalStateException.
            return init == null ? null : init.get();
        } catch (ConcurrentException e) {
            throw new IllegalStateException(e);
        }
    }

    void setMemoryConfig(MemoryConfig memoryConfig) {
        // Replaces the mirror returned by getConfig and used for alias lookups and provider
        // filters.
        this.memoryConfig = memoryConfig;
    }

    void setServiceInitializers(ConcurrentMap<String, ConcurrentInitializer<LazyServiceInstance>> serviceInitializers) {
        // Replaces the map behind every lookup; permits held for entries of the old map are not
        // returned by this call.
        this.serviceInitializers = serviceInitializers;
    }

    public void deactiveIdleServices(Function<Collection<LazyServiceInstance>, Collection<LazyServiceInstance>> selector) {
        // The selector sees a snapshot of every built instance and returns the subset to
        // deactivate.
        deactiveIdleServices(selector.apply(collectInitializedInstances()));
    }

    public void deactiveIdleServices(Collection<LazyServiceInstance> exedInstances) {
        // Instances are grouped by the text before "/", because deactivation works on whole
        // components: one component and its providers are deactivated once per group.
        Map<String, List<LazyServiceInstance>> componentServices = new HashMap<>();
        for (LazyServiceInstance service : exedInstances) {
            String componentName = StringUtils.substringBefore(service.getName(), "/");
            List<LazyServiceInstance> services = componentServices.get(componentName);
            if (services == null) {
                services = new ArrayList<>();
                componentServices.put(componentName, services);
            }
            services.add(service);
        }

        for (Map.Entry<String, List<LazyServiceInstance>> entry : componentServices.entrySet()) {
            LazyServiceInstance.DoDeactive doDeactive = new LazyServiceInstance.DoDeactive() {
                @Override
                public boolean execute() {
                    // If the component setting is gone, execute still returns true but leaves
                    // these instances and their initializers in place.
                    LazyServiceBeanSetting<ComponentSetting> componentSetting = componentSettings.get(entry.getKey());
                    if (componentSetting != null) {
                        logger.info("deactive service component " + entry.getKey());
                        componentSetting.deactive();
                        for (String provider : splitNames(componentSetting.get().providers)) {
                            logger.info("deactive service provider " + provider);
                            // 当配置不存在时，使用空的默认值更新状态
                            providerSettings.getOrDefault(provider, LazyServiceBeanSetting.empty()).deactive();
                        }

                        for (LazyServiceInstance serviceInstance : entry.getValue()) {
                            // Removing the initializer first means a later getService builds a
                            // fresh instance instead of returning this closed one; one permit per
                            // instance matches the one taken when its entry was stored.
                            serviceInitializers.remove(serviceInstance.getName());
                            serviceInstance.close();
                            releaseWorkingSlot();
                        }
                    }
                    return true;
                }
            };
            // The group and the callback go to MultiLazyServiceInstanceDeactivator, which decides
            // when execute runs.
            new MultiLazyServiceInstanceDeactivator(entry.getValue(), doDeactive).deactive();

        }
    }

    private Collection<LazyServiceInstance> collectInitializedInstances() {
        List<LazyServiceInstance> bookedInstances = new ArrayList<>();
        for (final ConcurrentInitializer<LazyServiceInstance> init : serviceInitializers.values()) {
            LazyServiceInstance instance = null;
            try {
                // AtomicSafeInitializer.get builds on this thread when no other thread has started
                // the build yet, so a just-stored entry can be built by the idle task.
                instance = init != null ? init.get() : null;
            } catch (ConcurrentException e) {
                // ignore
            }
            if (instance == null) {
                continue;
            }
            bookedInstances.add(instance);
        }
        return bookedInstances;
    }

    private static class ToDoException extends NotImplementedException {
        private static final long serialVersionUID = 95570429982849812L;

        public ToDoException() {
            super("ToDo");
        }

    }

    /**
     * Thrown with the message "useless" by the operations this decorator does not provide; callers
     * see a NotImplementedException.
     */
    private static class UselessException extends NotImplementedException {
        private static final long serialVersionUID = -5636349675487491284L;

        public UselessException() {
            super("useless");
        }

    }

    /**
     * Same "useless" message as its parent; it differs only by type.
     */
    private static class OnlyDSBMException extends UselessException {
        private static final long serialVersionUID = -5352964615743630739L;

    }

    /**
     * Picks from the built instances the ones to deactivate; IdleServicesSelector.select fits the
     * Function that deactiveIdleServices expects.
     */
    interface ServicesSelector {
        Collection<LazyServiceInstance> select(Collection<LazyServiceInstance> instances);
    }

    static class IdleServicesSelector implements ServicesSelector {
        private long    maxIdleTime;
        private boolean checkWorking;

        public IdleServicesSelector(long maxIdleTime, boolean checkWorking) {
            this.maxIdleTime = maxIdleTime;
            this.checkWorking = checkWorking;
        }

        @Override
        public Collection<LazyServiceInstance> select(Collection<LazyServiceInstance> instances) {
            return selectIdleServices(instances, System.currentTimeMillis());
        }

        Collection<LazyServiceInstance> selectIdleServices(Collection<LazyServiceInstance> instances, final long currentTime) {
            // An instance is idle only when strictly more than maxIdleTime has passed: with
            // maxIdleTime 300000 and now 1000000, lastAccess 600000 qualifies but 700000 does not.
            if (instances == null) return Lists.newArrayList();

            Set<LazyServiceInstance> idleServices = instances.stream()
                    .filter(Predicates.notNull())
                    .filter(instance -> {
                        // With checkWorking false the working state is ignored and only the access
                        // time counts.
                        return !checkWorking || !instance.isWorking();
                    })
                    .filter(instance -> {
                        long lastAccess = instance.getLastAccess();
                        return currentTime - lastAccess > maxIdleTime;
                    })
                    .collect(Collectors.toSet());

            // 同一Component内的服务实例需统一回收，因为ProviderSettings是Component公用的。
            // 若某个Component中还有未闲置的服务实例，则该Component下闲置的实例暂不回收。
            Set<String> allLiveServiceNames = collectServiceNames(instances);
            Set<String> disposableServiceNames = collectServiceNames(idleServices);
            // What is left are names of instances that are not idle; their components are kept, so
            // if c/a is idle but c/b is not, neither is returned.
            allLiveServiceNames.removeAll(disposableServiceNames);

            Set<String> noneDisposableComponentNameSet = extractComponentNames(allLiveServiceNames);

            return idleServices.stream().filter(instance ->
                    !noneDisposableComponentNameSet.contains(StringUtils.substringBefore(instance.getName(), "/"))
            ).collect(Collectors.toSet());
        }

        private Set<String> collectServiceNames(Collection<LazyServiceInstance> instances){
            // Instances with blank names are left out here, so they never keep their component
            // alive.
            return instances.stream().filter(instance -> instance != null && StringUtils.isNotBlank(instance.getName())).map(instance -> instance.getName())
                    .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        }

        private Set<String> extractComponentNames(Set<String> serviceNames){
            return serviceNames.stream().map(name -> StringUtils.substringBefore(name, "/")).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        }

        /**
         * Fields left unset stay 0 and false, so an unset idle time selects any instance last
         * accessed before the current millisecond.
         */
        static class Builder {

            private long    maxIdleTime;
            private boolean checkWorking;

            Builder setMaxIdleTime(long maxIdleTime) {
                this.maxIdleTime = maxIdleTime;
                return this;
            }

            Builder setCheckWorking(boolean checkWorking) {
                this.checkWorking = checkWorking;
                return this;
            }

            IdleServicesSelector build() {
                return new IdleServicesSelector(maxIdleTime, checkWorking);
            }

        }

    }

    /**
     * Runs on the single scheduler thread and reads maxServiceIdleTime and checkServiceWorking
     * afresh on each run.
     */
    private class IdleServicesDeactiveTask implements Runnable {

        @Override
        public void run() {
            try {
                IdleServicesSelector selector = new IdleServicesSelector.Builder()
                        .setMaxIdleTime(maxServiceIdleTime)
                        .setCheckWorking(checkServiceWorking)
                        .build();
                LazySBMDecorator.this.deactiveIdleServices(selector::select);
            } catch (Exception e) {
                logger.debug("exception is thrown when deactiving idle services", e);
                logger.warn("something is wrong when deactiving idle services");
            }
        }

    }

    @Override
    public <T> void onDisConnected(List<T> disConnectedDatasourceOrWorkspaces) {
        // Forwarded only when the wrapped manager implements the listener; otherwise the event is
        // dropped.
        if (serviceBeansManager instanceof WorkspaceDisConnectedListener){
            ((WorkspaceDisConnectedListener)serviceBeansManager).onDisConnected(disConnectedDatasourceOrWorkspaces);
        }
    }

    @Override
    public <T> void onDatasourceDisConnected(Workspace workspace,Datasource datasource) {
        // Same rule: the event reaches the wrapped manager only if it is a
        // DatasourceDisConnectListener.
        if (serviceBeansManager instanceof DatasourceDisConnectListener){
            ((DatasourceDisConnectListener)serviceBeansManager).onDatasourceDisConnected(workspace,datasource);
        }
    }
}
