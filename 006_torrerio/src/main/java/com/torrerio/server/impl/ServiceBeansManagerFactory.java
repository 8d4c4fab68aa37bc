/*
 * Builds the ServiceBeansManager from a property map and optional ServiceInstanceManager settings.
 * When lazy service initialization is enabled, it wraps a default manager in a LazySBMDecorator
 * together with a services container and idle and capacity limits; otherwise it returns the
 * default manager directly. Each construction step goes through a creator interface held in a
 * field, defaulting to constructor or method references. The package-private setters can swap
 * these creators before createServiceBeansManager runs.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.config.CapacityLimit;
import com.torrerio.server.config.IdleDispose;
import com.torrerio.server.config.ServiceInstanceManager;

import java.util.Map;

class ServiceBeansManagerFactory {

    private final Map<String, String> properties;
    private final ServiceInstanceManager serviceInstanceManager;

    private LazySBMDecoratorCreator lazySBMDecoratorCreator;
    private DefaultSBMCreator defaultSBMCreator;
    private DefaultSCCCreator defaultSCCCreator;

    ServiceBeansManagerFactory(Map<String, String> properties, ServiceInstanceManager serviceInstanceManager) {
        // Placeholders are resolved once here; the resolved map is what getProperties returns and
        // what each default manager's component container receives.
        this.properties = DefaultServiceBeansManager.replacePlaceholder(properties);
        this.serviceInstanceManager = serviceInstanceManager;

        lazySBMDecoratorCreator = LazySBMDecorator::new;
        defaultSBMCreator = this::createDefaultServiceBeansManager;
        defaultSCCCreator = this::createServicesContainer;
    }

    Map<String, String> getProperties() {
        return properties;
    }

    ServiceBeansManager createServiceBeansManager() {
        // A null ServiceInstanceManager counts as lazy initialization disabled.
        if (serviceInstanceManager == null || !serviceInstanceManager.enableLazyInitService) {
            return defaultSBMCreator.newDefaultServiceBeansManager();
        }

        return createLazySBMDecorator();
    }

    void setLazySBMDecoratorCreator(LazySBMDecoratorCreator lazySBMDecoratorCreator) {
        this.lazySBMDecoratorCreator = lazySBMDecoratorCreator;
    }

    void setDefaultSBMCreator(DefaultSBMCreator defaultSBMCreator) {
        this.defaultSBMCreator = defaultSBMCreator;
    }

    void setDefaultSCCCreator(DefaultSCCCreator defaultSCCCreator) {
        this.defaultSCCCreator = defaultSCCCreator;
    }

    DefaultServicesContainer createServicesContainer() {
        return new DefaultServicesContainer("/services");
    }

    private LazySBMDecorator createLazySBMDecorator() {
        long checkPeriod;
        long validIdleTime;
        long maxInstanceCount;

        IdleDispose idleDispose = serviceInstanceManager.idleDispose;
        // Missing or non-positive settings fall back to defaults: checkPeriod 30 × 1000 = 30000
        // and validIdleTime 5 × 60 × 1000 = 300000, so a checkPeriod of 0 becomes 30000.
        checkPeriod = idleDispose != null && idleDispose.checkPeriod > 0 ? idleDispose.checkPeriod : 30 * 1000L;
        validIdleTime = idleDispose != null && idleDispose.maxIdleTime > 0 ? idleDispose.maxIdleTime : 5 * 60 * 1000L;

        CapacityLimit capacityLimit = serviceInstanceManager.capacityLimit;
        // Without a positive maxInstanceCount, the limit is 2000.
        maxInstanceCount = capacityLimit != null && capacityLimit.maxInstanceCount > 0 ? capacityLimit.maxInstanceCount : 2000;
        //isMonitorServices is true

        DefaultServiceBeansManager delegate = defaultSBMCreator.newDefaultServiceBeansManager();
        DefaultServicesContainer servicesContainer = defaultSCCCreator.newDefaultServicesContainer();

        // isMonitorServices is always true here. The delegate comes from defaultSBMCreator, so
        // replacing that creator affects both the lazy and the direct path.
        return lazySBMDecoratorCreator.newLazySBMDecorator(delegate, servicesContainer, checkPeriod, validIdleTime, true, maxInstanceCount);
    }

    private DefaultServiceBeansManager createDefaultServiceBeansManager() {
        return new DefaultServiceBeansManager(new ServiceBeanBuilder(), new DefaultGeneralComponentContainer(properties));
    }

    interface LazySBMDecoratorCreator {
        LazySBMDecorator newLazySBMDecorator(DefaultServiceBeansManager delegate,
                                             DefaultServicesContainer servicesContainer,
                                             long checkPeriod,
                                             long validIdleTime,
                                             boolean isMonitorServices,
                                             long maxInstanceCount);
    }

    interface DefaultSBMCreator {
        DefaultServiceBeansManager newDefaultServiceBeansManager();
    }

    interface DefaultSCCCreator {
        DefaultServicesContainer newDefaultServicesContainer();
    }
}
