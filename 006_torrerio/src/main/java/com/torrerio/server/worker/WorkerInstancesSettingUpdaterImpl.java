/*
 * Keeps a worker's providers, components and published service interfaces in step with each
 * instances setting it receives. update compares the incoming setting with one rebuilt from what
 * is currently held, and removes or disposes whatever is gone or changed. It then splits the
 * setting into pieces, orders them by component init priority and hands each piece to an inner
 * adder. The adder builds providers and components on two thread pools, waits for them, and
 * publishes each component interface through the interface factory and the service distributor.
 * The status manager and the services-collection listeners hear of each instance that is
 * distributed, fails or is removed. Failed instance names are kept so a later update can clear
 * them.
 */
package com.torrerio.server.worker;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.server.api.ComponentFactory;
import com.torrerio.server.api.InterfaceFactory;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.ProviderFactory;
import com.torrerio.server.api.ServiceDistributor;
import com.torrerio.server.api.ServiceStatusManager;
import com.torrerio.server.api.ServletInterface;
import com.torrerio.server.api.WorkerInstanceSettingUpdater;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.server.common.MultiInstanceWorkspaceTool;
import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.InstanceNameCollection;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingDifference;
import com.torrerio.server.commontypes.NamedCollection;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.Named;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.MethodInvokingHelper;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * WorkInstanceSetting增量更新器的实现类
 *
 */
public class WorkerInstancesSettingUpdaterImpl implements Lifecycle, WorkerInstanceSettingUpdater {

    /**
     * Log template used by addInterface; its three placeholders are filled there with the worker
     * id, the distribution path and the servlet.
     */
    private static final String debugMessage = "WorkerServiceProxyDistributionManager.addIfBeanAbsent workerID: {} ;serviceName: {} ;sequence: {}";

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(WorkerInstancesSettingUpdaterImpl.class, resourceManager);

    /**
     * Delegate that addInterface and removeServices call with addService and removeService;
     * listeners are attached to it by addStatusListener and detached by removeStatusListener.
     */
    private WorkerServicesCollection servicesCollection = SimpleEventHelper.createDelegate(WorkerServicesCollection.class);
    private WorkerId workerId;
    private InterfaceFactory interfaceFactory;
    private ServiceDistributor serviceDistributor;
    private ProviderFactory providerFactory;
    private ComponentFactory componentFactory;
    /**
     * Built providers by setting name, each pairing its setting with its bean and sequence;
     * getCurrentSetting reads the settings back from here, and buildProvider adds to it.
     */
    private BeanEntityCollection<ProviderSetting, Object> providerCollection;
    private BeanEntityCollection<ComponentSetting, Object> componentCollection;
    /**
     * Synchronized because build tasks on pool threads add to it while the updating thread reads
     * and trims it in applySetting.
     */
    private Set<String> failedNames = Collections.synchronizedSet(Sets.<String>newHashSet());
    /**
     * Interface settings already published; applySetting and removeServices drop entries, and
     * addSetting adds each interface of a piece after handling its components.
     */
    private NamedCollection<InterfaceSetting> interfaceCollection = new NamedCollection<InterfaceSetting>();
    private Set<String> updatedNames = Sets.newHashSet();
    /**
     * Published services keyed by instance name, kept so removeServices can find each one's
     * distribution path and servlet.
     */
    private NamedCollection<ServiceEntity> serviceEntities = new NamedCollection<ServiceEntity>();
    private ServiceStatusManager statusManager;
    private InstancesSettingAsyncAdder asyncAdder;

    /**
     * The executors are created here, once per updater; stop shuts them down.
     */
    public WorkerInstancesSettingUpdaterImpl() {
        asyncAdder = new InstancesSettingAsyncAdder();
    }

    /**
     * Synchronized, so two updates never overlap; the workspace rewrite runs before applySetting
     * and the builds, so both work on the rewritten provider configs.
     */
    @Override
    public synchronized void update(InstancesSetting instancesSetting) {
        // 对multiInstanceWorkspace 做预处理
        for (ProviderSetting providerSetting : instancesSetting.providerSettings.toList()) {
            MultiInstanceWorkspaceTool.replaceMultiInstanceWorkspace(providerSetting.config, instancesSetting.isRecycleWorkers);
        }
        applySetting(instancesSetting);
        // Each piece is added in turn, and addSetting returns only after that piece's build tasks
        // finish, so pieces are built one after another in priority order.
        InstancesSetting[] settings = instancesSetting.split();
        sortByInitPriority(settings);
        for (InstancesSetting setting : settings) {
            this.addAsync(setting);
        }
    }

    @Override
    public void setServiceStatusManager(ServiceStatusManager value) {
        this.statusManager = value;
    }

    /**
     * 设置全局Provider的集合。
     *
     * @param value
     */
    public void setProviderCollection(BeanEntityCollection<ProviderSetting, Object> value) {
        this.providerCollection = value;
    }

    /**
     * 设置全局Component的集合。
     *
     * @param value
     */
    public void setComponentCollection(BeanEntityCollection<ComponentSetting, Object> value) {
        this.componentCollection = value;
    }

    /**
     * Ranks each piece by the highest initPriority among its components and sorts highest first;
     * for example, pieces whose maxima are 5, 0 and 9 end up ordered 9, 5, 0.
     */
    private void sortByInitPriority(InstancesSetting[] settings) {
        final Map<InstancesSetting, Integer> priorities = Maps.newHashMap();
        for (InstancesSetting startup : settings) {
            List<ComponentSetting> css = Lists.newLinkedList(startup.componentSettings.toList());
            // Starting from 0 means a piece with no components, or only negative priorities, ranks
            // as 0.
            int maxInitPriority = 0;
            for (ComponentSetting cs : css) {
                if (cs.initPriority > maxInitPriority) {
                    maxInitPriority = cs.initPriority;
                }
            }
            priorities.put(startup, maxInitPriority);
        }

        // Arrays.sort on objects is stable, so pieces with equal priority keep the order split
        // gave them.
        Arrays.sort(settings, new Comparator<InstancesSetting>() {
            @Override
            public int compare(InstancesSetting o1, InstancesSetting o2) {
                int p1 = priorities.containsKey(o1) ? priorities.get(o1) : 0;
                int p2 = priorities.containsKey(o2) ? priorities.get(o2) : 0;
                if (p1 > p2) {
                    return -1;
                }
                if (p1 < p2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Rebuilds the setting currently in effect from the known interfaces and the settings of the
     * built components and providers, so it can be diffed against a new one.
     */
    private InstancesSetting getCurrentSetting() {
        NamedCollection<ComponentSetting> componentSettings = new NamedCollection<ComponentSetting>().set(componentCollection
                .toList(new GetSettingFunction<ComponentSetting, Object>()));
        NamedCollection<ProviderSetting> providerSettings = new NamedCollection<ProviderSetting>().set(providerCollection
                .toList(new GetSettingFunction<ProviderSetting, Object>()));
        return InstancesSetting.from(this.interfaceCollection, componentSettings, providerSettings);
    }

    /**
     * Pulls the setting out of a bean entity, letting a BeanEntityCollection be listed as
     * settings.
     */
    private static class GetSettingFunction<F extends Named, T> implements Function<BeanEntity<F, T>, F> {
        @Override
        public F apply(BeanEntity<F, T> f) {
            return f.setting;
        }
    }

    /**
     * 应用设置到当前资源集合中，把新增的资源加入到集合中，把改变的资源重新添加到集合中，删除不在新设置的资源。
     *
     * @param setting
     */
    private void applySetting(final InstancesSetting setting) {
        InstancesSetting currentSetting = getCurrentSetting();
        // The diff yields the names of instances, interfaces, components and providers that were
        // removed or updated.
        InstancesSettingDifference diff = currentSetting.diff(setting);
        // 最近更新失败的集合中筛掉未更新的集合后就是更新的服务，这些服务需要移除
        String[] removeServices = ArrayUtils.removeElements(this.failedNames.toArray(new String[failedNames.size()]),
                setting.instanceNames.toStringArray());
        // Example: failed names {a, b} with new names {b, c} give removeServices {a}; a leaves
        // failedNames and is removed below, while b stays marked failed.
        this.failedNames.removeAll(Sets.newHashSet(removeServices));

        // Services are taken down before their components and providers are disposed, so no
        // published servlet is left over a disposed bean.
        String[] services = ArrayUtils.addAll(
                ArrayUtils.addAll(diff.removedInstanceNames, diff.updatedInstanceNames), removeServices);
        this.removeServices(services, setting.sequence);
        // Dropping changed interfaces here makes isExists false for them, so addSetting publishes
        // them again with the new interface setting.
        this.interfaceCollection.remove(diff.updatedInterfaceNames);
        this.interfaceCollection.remove(diff.removedInterfaceNames);
        // This holds names only when some interface changed, and is emptied otherwise. isExists reads it so that those
        // instances are built again even though their interface is already known.
        if (ArrayUtils.isNotEmpty(diff.updatedInterfaceNames)) {
            this.updatedNames = Sets.newHashSet(diff.updatedInstanceNames);
        } else {
            this.updatedNames = Sets.newHashSet();
        }
        // Disposed components leave componentCollection, so the contains check in addSetting fails
        // and they are rebuilt from the new setting.
        this.disposeBeans(componentCollection, diff.removedComponentNames);
        this.disposeBeans(componentCollection, diff.updatedComponentNames);
        // Also disposes any component still held but absent from the new setting, in case the diff
        // did not list it; providers below get the same sweep.
        String[] removedComponents = ArrayUtils.removeElements(componentCollection.names(), setting.componentSettings.names());
        disposeBeans(componentCollection, removedComponents);
        this.disposeBeans(providerCollection, diff.removedProviderNames);
        this.disposeBeans(providerCollection, diff.updatedProviderNames);
        String[] removedProviders = ArrayUtils.removeElements(providerCollection.names(), setting.providerSettings.names());
        disposeBeans(providerCollection, removedProviders);
    }

    /**
     * Removes the named entries from the collection and calls dispose on each removed bean, cast
     * to Disposable and wrapped by MethodInvokingHelper.ignoreException.
     */
    private void disposeBeans(NamedCollection<? extends BeanEntity<?, Object>> collection, String[] names) {
        for (BeanEntity<?, Object> entity : collection.remove(names).toList()) {
            Disposable disposable = ClassUtils.tryCast(entity.bean, Disposable.class);
            MethodInvokingHelper.ignoreException(disposable, Disposable.class).dispose();
        }
    }

    private void addAsync(InstancesSetting setting) {
        asyncAdder.addSetting(setting);
    }

    /**
     * Builds the beans of one piece on two pools, providers on one and components on the other,
     * then publishes interfaces of components that existed before the call.
     */
    private class InstancesSettingAsyncAdder {
        private ThreadPoolExecutor componentExecutor;
        private ThreadPoolExecutor providerExecutor;
        /**
         * Name to pending future; each task removes its own entry when it ends, so these hold only
         * work not yet finished.
         */
        ConcurrentMap<String, Future<Object>> providerFutures = Maps.newConcurrentMap();
        ConcurrentMap<String, Future<Object>> componentFutures = Maps.newConcurrentMap();

        InstancesSettingAsyncAdder() {
            this.providerExecutor = createExecutor("BuildProvider");
            this.componentExecutor = createExecutor("BuildComponent");
        }

        /**
         * With an unbounded queue, ThreadPoolExecutor only starts threads up to the core size, so
         * each pool runs at most two tasks at a time and queues the rest.
         */
        ThreadPoolExecutor createExecutor(String threadName) {
            return new ThreadPoolExecutor(2, 20, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory(threadName));
        }

        /**
         * Submits builds for the providers and components not yet held, waits for all of them,
         * then publishes interfaces for components that were already built.
         */
        void addSetting(InstancesSetting setting) {
            List<ProviderSetting> providers = Lists.newLinkedList(setting.providerSettings.toList());
            prepareProviders(providers);
            for (ProviderSetting providerSetting : providers) {
                // Providers that applySetting disposed are no longer held, so they are submitted
                // again here.
                if (providerCollection.contains(providerSetting.name)) {
                    continue;
                }
                BuildProviderTask providerTask = new BuildProviderTask(setting, providerSetting);
                Future<Object> future = providerExecutor.submit(providerTask);

                providerFutures.put(providerSetting.name, future);
            }

            // intfComps maps each interface to every component in this piece naming it;
            // unchangedIntfComps gets only components not held before this call.
            Map<String, Set<String>> intfComps = Maps.newHashMap();
            Map<String, Set<String>> unchangedIntfComps = Maps.newHashMap();

            for (ComponentSetting componentSetting : setting.componentSettings.toList()) {
                // Read before the task is submitted, so it tells whether the component predates
                // this call.
                boolean exists = componentCollection.contains(componentSetting.name);
                for (String ifName : BeanNameUtils.split(componentSetting.interfaceNames)) {

                    Set<String> comps;
                    Set<String> unchangedComps;
                    if (intfComps.containsKey(ifName)) {
                        comps = intfComps.get(ifName);
                        unchangedComps = unchangedIntfComps.get(ifName);
                    } else {
                        comps = Sets.newHashSet();
                        unchangedComps = Sets.newHashSet();
                        intfComps.put(ifName, comps);
                        unchangedIntfComps.put(ifName, unchangedComps);
                    }
                    comps.add(componentSetting.name);
                    if (!exists) {
                        unchangedComps.add(componentSetting.name);
                    }
                }
                // Components held already are not rebuilt; their interfaces are handled after the
                // wait below.
                if (exists) {
                    continue;
                }
                // The task gets the piece's whole provider list, which addInterface passes to the
                // interface factory.
                BuildComponentTask componentTask = new BuildComponentTask(setting, componentSetting, providers);
                Future<Object> future = componentExecutor.submit(componentTask);
                componentFutures.put(componentSetting.name, future);
            }

            // After this, built components are in componentCollection; build failures were already
            // reported by the tasks, so they do not stop the loop below.
            waitAllTaskOver();
            setting.interfaceSettings.toList();

            for (InterfaceSetting interfaceSetting : setting.interfaceSettings.toList()) {
                Set<String> comps = intfComps.get(interfaceSetting.name);
                Set<String> unchanagedComps = unchangedIntfComps.get(interfaceSetting.name);
                if (comps != null) {
                    for (String compName : comps) {
                        BeanEntity<ComponentSetting, Object> bentity = componentCollection.get(compName);
                        // Components built in this call already published their interfaces in
                        // buildComponent, so only ones held before the call are handled here; a
                        // null entity is skipped.
                        if (bentity != null && !unchanagedComps.contains(bentity.setting.name)) {
                            InstanceName instanceName = new InstanceName(bentity.setting.name, interfaceSetting.name);
                            // An interface already known is skipped unless applySetting listed
                            // this instance in updatedNames.
                            if (this.isExists(interfaceSetting, updatedNames, instanceName)) {
                                continue;
                            }
                            try {
                                addInterface(bentity.bean, setting, bentity.setting, providers, interfaceSetting.name);
                            } catch (Exception e) {
                                // Recorded as failed so the next update clears it if its name is
                                // no longer present.
                                failedNames.add(instanceName.name);
                                statusManager.setException(instanceName, workerId, e, setting.sequence);
                            }
                        }
                    }
                }

                // Recorded after its components are handled, so the next piece or update sees this
                // interface as known.
                if (!interfaceCollection.containsByName(interfaceSetting)) {
                    interfaceCollection.add(interfaceSetting);
                }

            }
        }

        /**
         * True when the interface is published and the instance is not listed for rebuilding.
         */
        private boolean isExists(InterfaceSetting interfaceSetting, Set<String> updatedNames, InstanceName instanceName) {
            return interfaceCollection.containsByName(interfaceSetting) && !updatedNames.contains(instanceName.name);
        }

        /**
         * Creates the servlet for one component interface, registers it with the distributor under
         * its distribution path, reports it distributed and tells the listeners.
         */
        private void addInterface(Object paramService, InstancesSetting instancesSetting, ComponentSetting componentSetting,
                List<ProviderSetting> providerSettings, String ifName) throws Exception {
            InstanceName name = new InstanceName(componentSetting.name, ifName);
            InterfaceSetting interfaceSetting = instancesSetting.interfaceSettings.get(ifName);
            ServletInterface servlet = interfaceFactory.create(paramService, interfaceSetting, componentSetting, providerSettings);
            ServiceEntity service = new ServiceEntity(servlet, componentSetting.name, ifName);
            logger.debug(debugMessage, workerId, service.distributionPath, servlet);
            serviceDistributor.add(service.distributionPath, servlet);
            statusManager.setDistributed(name, workerId, service.distributionPath, instancesSetting.sequence);
            // If a service with this name is already tracked, the earlier entity is kept.
            if (!serviceEntities.contains(service.name)) {
                serviceEntities.add(service);
            }

            servicesCollection.addService(workerId, service.name, instancesSetting.sequence);
        }

        /**
         * @param providerSettings
         * @throws InterruptedException
         * @throws ExecutionException
         */
        private void waitForProviders(String[] providerSettings) throws InterruptedException, ExecutionException {
            // A setting with no inner providers is treated as an empty list.
            if (providerSettings == null) {
                providerSettings = ArrayUtils.EMPTY_STRING_ARRAY;
            }
            for (String providerName : providerSettings) {
                Future<Object> future = providerFutures.get(providerName);
                // A missing entry means the provider already ended or was never submitted, since
                // tasks remove their own future.
                if (future != null) {
                    // A task still queued runs here; one already started or done returns at once.
                    if (future instanceof Runnable) {
                        ((Runnable) future).run();
                    }
                    // get rethrows a dependency's failure as ExecutionException, which fails this
                    // build too; running queued work inline keeps a task that holds one of the two
                    // pool threads from waiting on work queued behind it.
                    future.get();
                }
            }
        }

        /**
         * Providers are waited for first, as components block on them anyway.
         */
        public void waitAllTaskOver() {
            waitForFutures(providerFutures);
            waitForFutures(componentFutures);
        }

        /**
         * @param futures
         *            future 集合
         */
        private void waitForFutures(ConcurrentMap<String, Future<Object>> futures) {
            // Iterating a ConcurrentMap while tasks remove their own entries does not throw;
            // entries that are already gone are simply not visited.
            for (Map.Entry<String, Future<Object>> e : futures.entrySet()) {
                try {
                    if (e.getValue() != null) {
                        e.getValue().get();
                    }
                } catch (Exception e1) {
                    // The failing task already reported the error and marked its names failed, so
                    // it is only logged at debug level here.
                    logger.debug(e1.getMessage(), e1);
                }
            }
        }

        /**
         * shutdownNow interrupts running tasks and drops queued ones; the executors then reject
         * new work, so addSetting cannot be used after stop.
         */
        public void close() {
            try {
                componentExecutor.shutdownNow();
            } catch (Exception ex) {
                logger.debug(ex.getMessage(), ex);
            }
            try {
                providerExecutor.shutdownNow();
            } catch (Exception ex) {
                logger.debug(ex.getMessage(), ex);
            }
        }

        /**
         * Builds one provider on the provider pool, after any inner providers it needs.
         */
        private class BuildProviderTask implements Callable<Object> {
            private ProviderSetting providerSetting;
            private InstancesSetting instancesSetting;

            BuildProviderTask(InstancesSetting instancesSetting, ProviderSetting providerSetting) {
                this.providerSetting = providerSetting;
                this.instancesSetting = instancesSetting;
            }

            @Override
            public Object call() throws Exception {
                try {
                    return buildProvider();
                } catch (Exception e) {
                    // A provider failure marks every instance of the whole piece failed, since any
                    // of its components may depend on it.
                    failedNames.addAll(instancesSetting.instanceNames.toStringList());
                    statusManager.setException(instancesSetting.instanceNames, workerId, e, instancesSetting.sequence);
                    logger.warn(resourceManager.getMessage(Resource.ProviderCreateFailed.name(), providerSetting.name, e.getMessage()));
                    throw e;
                } finally {
                    // Removed in every case, so waiters do not wait on a future that has ended.
                    providerFutures.remove(providerSetting.name);
                }
            }

            /**
             * @return provider bean
             * @throws InterruptedException
             * @throws ExecutionException
             */
            private Object buildProvider() throws InterruptedException, ExecutionException {
                // Inner providers of this piece that are still pending are finished first.
                waitForProviders(providerSetting.innerProviders);
                logger.info(resourceManager.getMessage(Resource.ProviderCreating.name(), providerSetting.name));
                // toBeanArray keeps the order of innerProviders, so each bean lines up with its
                // name, a null standing for an entry not found.
                Object bean = providerFactory.create(providerSetting, toBeanArray(providerCollection.get(providerSetting.innerProviders)));
                // The created message is logged only for beans that implement
                // ProviderContextAware.
                if (null != bean && bean instanceof ProviderContextAware) {
                    logger.info(resourceManager.getMessage(Resource.ProviderCreated.name(), providerSetting.name));
                }
                BeanEntity<ProviderSetting, Object> entity = new BeanEntity<ProviderSetting, Object>(providerSetting, bean,
                        instancesSetting.sequence);
                // Added before register, so the entity is in the collection when registration
                // runs.
                providerCollection.add(entity);
                providerCollection.register(entity);
                return bean;
            }

        }

        /**
         * Builds one component on the component pool, then publishes each of its interfaces.
         */
        private class BuildComponentTask implements Callable<Object> {

            private ComponentSetting componentSetting;
            private InstancesSetting instancesSetting;
            List<ProviderSetting> providerSettings;

            BuildComponentTask(InstancesSetting instancesSetting, ComponentSetting componentSetting, List<ProviderSetting> providerSettings) {
                this.componentSetting = componentSetting;
                this.instancesSetting = instancesSetting;
                this.providerSettings = providerSettings;
            }

            @Override
            public Object call() throws Exception {
                try {
                    return buildComponent();
                } catch (Exception e) {
                    // Failure names are one instance per interface of the component, the same
                    // names addInterface would have published.
                    InstanceNameCollection names = new InstanceNameCollection();
                    for (String interfaceName : BeanNameUtils.split(componentSetting.interfaceNames)) {
                        names.add(componentSetting.name, interfaceName);
                    }
                    failedNames.addAll(names.toStringList());
                    statusManager.setException(names, workerId, e, instancesSetting.sequence);
                    logger.warn(resourceManager.getMessage(Resource.ComponentCreatedFailed.name(), componentSetting.name, e.getMessage()));
                    throw e;
                } finally {
                    componentFutures.remove(componentSetting.name);
                }
            }

            /**
             * @return component bean
             * @throws InterruptedException
             * @throws ExecutionException
             */
            private Object buildComponent() throws InterruptedException, ExecutionException {
                // The component's provider names are split and their pending builds finished
                // before the factory is called.
                String[] names = BeanNameUtils.split(componentSetting.providers);
                waitForProviders(names);
                logger.info(resourceManager.getMessage(Resource.ComponentCreating.name(), componentSetting.name));
                Object bean = componentFactory.create(componentSetting, toBeanArray(providerCollection.get(names)));
                if (null != bean) {
                    logger.info(resourceManager.getMessage(Resource.ComponentCreated.name(), componentSetting.name));
                }
                BeanEntity<ComponentSetting, Object> entity = new BeanEntity<ComponentSetting, Object>(componentSetting,
                        bean, instancesSetting.sequence);
                // The entity is added before its interfaces are published and registered only
                // afterwards.
                componentCollection.add(entity);
                for (String ifName : BeanNameUtils.split(componentSetting.interfaceNames)) {
                    // A failing interface is recorded on its own and does not fail the component
                    // or its other interfaces.
                    try {
                        addInterface(bean, instancesSetting, componentSetting, providerSettings, ifName);
                    } catch (Exception e) {
                        InstanceName name = new InstanceName(componentSetting.name, ifName);
                        failedNames.add(name.name);
                        statusManager.setException(name, workerId, e, instancesSetting.sequence);
                    }
                }

                componentCollection.register(entity);
                return bean;
            }
        }
    }

    /**
     * Maps entities to their beans in the same order, a null entity giving a null bean.
     */
    private static Object[] toBeanArray(Collection<? extends BeanEntity<?, Object>> entities) {
        return Lists.newArrayList(Iterables.transform(entities, new Function<BeanEntity<?, Object>, Object>() {

            @Override
            public Object apply(BeanEntity<?, Object> input) {
                if (input != null) {
                    return input.bean;
                }
                return null;
            }
        })).toArray();
    }

    /**
     * A published service: its instance name, the path it was distributed under and its servlet.
     */
    private static class ServiceEntity extends Named {

        private static final long serialVersionUID = 2338792015836886616L;
        String distributionPath;
        ServletInterface servlet;

        public ServiceEntity(ServletInterface paramService, String componentName, String interfaceName) {
            this.name = BeanNameUtils.getInstanceName(componentName, interfaceName);
            this.distributionPath = BeanNameUtils.getDistributionPath(componentName, interfaceName);
            this.servlet = paramService;
        }
    }

    /**
     * Takes down the named services and reports all of them removed; an empty or null array
     * returns before any status call.
     */
    private void removeServices(String[] services, Sequence sequence) {
        if (ArrayUtils.isEmpty(services)) {
            return;
        }
        try {
            for (String service : services) {
                ServiceEntity entity = serviceEntities.remove(service);
                if (entity != null) {
                    serviceDistributor.remove(entity.distributionPath);
                    // The interface part of the instance name is dropped from the known
                    // interfaces, so a later publish rebuilds it.
                    interfaceCollection.remove(new InstanceName(service).secondPart);
                    MethodInvokingHelper.ignoreException(entity.servlet, Disposable.class).dispose();
                    servicesCollection.removeService(workerId, service, sequence);
                }
            }
        } finally {
            // In finally, so every given name is reported removed even if one teardown throws,
            // including names that had no tracked service.
            statusManager.removed(InstanceNameCollection.from(services), workerId, sequence);
        }
    }

    @Override
    public void addStatusListener(WorkerServicesCollection linstener) {
        SimpleEventHelper.addListener(this.servicesCollection, linstener);
    }

    @Override
    public void removeStatusListener(WorkerServicesCollection linstener) {
        SimpleEventHelper.removeListener(this.servicesCollection, linstener);
    }

    // 更新增量工具不需要启动时启动什么。
    @Override
    public void start() {

    }

    // 关闭已有线程
    @Override
    public void stop() {
        // Shuts down the build pools; start does nothing, so a stopped updater is not restarted.
        if (asyncAdder != null) {
            asyncAdder.close();
        }
    }

    /**
     * Returns the built bean, or null when no component of that name is held.
     */
    public Object getComponent(String componentName) {
        BeanEntity<ComponentSetting, Object> entity = componentCollection.get(componentName);
        if (entity == null) {
            return null;
        }
        return entity.bean;
    }

    /**
     * Returns the built bean, or null when no provider of that name is held.
     */
    public Object getProvider(String providerName) {
        BeanEntity<ProviderSetting, Object> entity = providerCollection.get(providerName);
        if (entity == null) {
            return null;
        }
        return entity.bean;
    }

    private void prepareProviders(List<ProviderSetting> providers) {
        // 空实现
    }

    /**
     * @param interfaceFactory the interfaceFactory to set
     */
    public void setInterfaceFactory(InterfaceFactory interfaceFactory) {
        this.interfaceFactory = interfaceFactory;
    }

    /**
     * @param serviceDistributor the serviceDistributor to set
     */
    public void setServiceDistributor(ServiceDistributor serviceDistributor) {
        this.serviceDistributor = serviceDistributor;
    }

    /**
     * @param providerFactory the providerFactory to set
     */
    public void setProviderFactory(ProviderFactory providerFactory) {
        this.providerFactory = providerFactory;
    }

    /**
     * @param componentFactory the componentFactory to set
     */
    public void setComponentFactory(ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    /**
     * @param workerId the workerID to set
     */
    public void setWorkerID(String workerId) {
        // The id is wrapped once here and reused in every status and listener call.
        this.workerId = new WorkerId(workerId);
    }
}
