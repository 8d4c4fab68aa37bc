/*
 * Drives the service beans manager end to end with test provider, component and interface classes
 * defined at the bottom. Settings pass through the configurator, through the lazy decorator, or
 * straight to the manager. The manager builds providers, then components bound to them, then one
 * service per component and interface, registered in the container under "component/interface".
 * The tests then check how these are rebuilt, renamed, disabled, removed, or left FAILED. Each
 * test gets a fresh container and manager from setUp, and the test classes record context
 * injection, dispose and destroy so the assertions can see each lifecycle step.
 */
package com.torrerio.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.control.MemoryConfig;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ProviderSelector;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Before;
import org.junit.Test;

public class DefaultServiceBeansManagerTest {

    /**
     * Rebuilt before each test, so no setting or bean carries over between tests.
     */
    private DefaultServiceBeansManager manager;
    private DefaultServicesContainer container;

    @Before
    public void setUp() {
        // The container is rooted at "/services" and initialised with a servlet config backed by a
        // concurrent map.
        container = new DefaultServicesContainer("/services");
        container.init(DefaultServicesContainerTest.servletConfig(new ConcurrentHashMap<String, Object>()));
        // Setting the container lets the manager register each built service where the tests look
        // it up.
        manager = new DefaultServiceBeansManager(new ServiceBeanBuilder(), new DefaultGeneralComponentContainer());
        manager.setServicesContainer(container);
    }

    /** The job: the configurator loads a config, and the manager builds provider, component and the started service. */
    @Test
    public void loadedConfigGivesAStartedServiceWhoseInterfaceReachesComponentAndProvider() {
        ServiceBeansConfigurator configurator = new ServiceBeansConfigurator(manager);
        configurator.setServicesConfigLoader(new ServicesConfigLoaderFactory(manager).createInstance(true));
        MemoryConfig config = new MemoryConfig(null);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("dataRoot", "/data");
        // This value refers to another property. After loading it must read "/data/world", as the
        // assertion below shows.
        properties.put("worldPath", "${dataRoot}/world");
        config.setProperties(properties);
        config.addProviderSetting(provider("p1", "a"));
        config.addInterfaceSetting(restInterface());
        config.addComponentSetting(component("map-world", "p1", "rest"));

        configurator.loadConfig(config);

        // The service name joins the component name and the interface name with a slash.
        ServiceInstance instance = container.getService("map-world/rest");
        assertNotNull(instance);
        assertEquals(ServiceInstance.State.OK, instance.status());
        assertEquals(Collections.singleton("map-world/rest"), manager.listAvailableServiceNames());
        TestComponent component = (TestComponent) manager.getAllComponents().get("map-world");
        TestInterface servlet = (TestInterface) instance.getServlet();
        // the interface context hands out the component behind the validation aspect's proxy
        assertSame(component.getContext(), servlet.context.getComponents(TestComponent.class).get(0).getContext());
        // The component context hands back the very provider instance the manager holds under "p1"
        // when asked by type.
        assertSame(manager.getAllProviders().get("p1"), component.context.getProvider(TestProvider.class, null));
        assertEquals("/data/world", manager.getGlobalProperties().get("worldPath"));
        // The provider context reports the provider's own setting name under the "ProviderName"
        // property.
        assertEquals("p1", ((TestProvider) manager.getAllProviders().get("p1")).context.getProperty("ProviderName"));
    }

    /** A provider that refuses its context (an unlicensed one) is skipped; the other services still load. */
    @Test
    public void aProviderRefusingItsContextIsSkippedAndTheOthersLoad() {
        ServiceBeansConfigurator configurator = new ServiceBeansConfigurator(manager);
        configurator.setServicesConfigLoader(new ServicesConfigLoaderFactory(manager).createInstance(true));
        MemoryConfig config = new MemoryConfig(null);
        // The "refuse" config makes TestProvider throw InvalidLicenseException. It is listed
        // before p1, so its failure must not stop the providers and services after it.
        config.addProviderSetting(provider("refused", "refuse"));
        config.addProviderSetting(provider("p1", "a"));
        config.addInterfaceSetting(restInterface());
        config.addComponentSetting(component("map-world", "p1", "rest"));

        configurator.loadConfig(config);

        assertEquals(Collections.singleton("p1"), manager.getAllProviders().keySet());
        assertEquals(ServiceInstance.State.OK, container.getService("map-world/rest").status());
    }

    /** With lazy initialisation on, the decorator has the manager build a service on its first request and drop it when idle. */
    @Test
    public void lazyDecoratorBuildsTheServiceThroughTheManagerOnFirstRequest() {
        LazySBMDecorator lazy = new LazySBMDecorator(manager, container);
        // Only settings are registered here; nothing is built until a service is asked for, as the
        // next assertion confirms.
        lazy.addAllServiceSetting(Arrays.asList(provider("p1", "a")), Collections.emptyList(),
                Arrays.asList(restInterface()), Arrays.asList(component("map-world", "p1", "rest")), Collections.emptyList());
        assertTrue(manager.getAllComponents().isEmpty());

        // The first lookup makes the manager build the component and its provider, one of each.
        ServiceInstance instance = lazy.getService("map-world/rest");

        assertEquals(ServiceInstance.State.OK, instance.status());
        assertEquals(1, manager.getAllComponents().size());
        assertEquals(1, manager.getAllProviders().size());

        // The selector returns the candidates it receives unchanged, so every built service is
        // treated as idle and torn down with its beans.
        lazy.deactiveIdleServices(instances -> instances);

        assertTrue(manager.getAllComponents().isEmpty());
        assertTrue(manager.getAllProviders().isEmpty());
        assertNull(container.getService("map-world/rest"));
    }

    /** A bulk setup builds an init-on-create component at once, with its provider. */
    @Test
    public void lazyBulkSetupBuildsAnInitOnCreateComponentAtOnce() {
        LazySBMDecorator lazy = new LazySBMDecorator(manager, container);
        ComponentSetting setting = component("map-world", "p1", "rest");
        // With initOnCreate set, the bulk setup builds the component and provider immediately,
        // unlike the plain lazy case above.
        setting.initOnCreate = true;

        lazy.addAllServiceSetting(Arrays.asList(provider("p1", "a")), Collections.emptyList(),
                Arrays.asList(restInterface()), Arrays.asList(setting), Collections.emptyList());

        assertEquals(1, manager.getAllComponents().size());
        assertEquals(1, manager.getAllProviders().size());
        assertEquals(ServiceInstance.State.OK, lazy.getService("map-world/rest").status());
    }

    /** Removing a component whose service was built frees its place, so the service can be built again. */
    @Test
    public void lazyComponentRemovedAfterItsServiceWasBuiltFreesItsPlace() {
        LazySBMDecorator lazy = new LazySBMDecorator(manager, container);
        // A single permit means only one service can be working. The rebuild below can only
        // succeed if removing the component returned the permit taken by the first build.
        lazy.setWorkingServiceSemaphore(new Semaphore(1));
        lazy.addAllServiceSetting(Arrays.asList(provider("p1", "a")), Collections.emptyList(),
                Arrays.asList(restInterface()), Arrays.asList(component("map-world", "p1", "rest")), Collections.emptyList());
        assertEquals(ServiceInstance.State.OK, lazy.getService("map-world/rest").status());

        lazy.removeComponentSetting("map-world");
        lazy.addComponentSetting(component("map-world", "p1", "rest"));

        assertEquals(ServiceInstance.State.OK, lazy.getService("map-world/rest").status());
    }

    @Test
    public void updatingAProviderRebuildsTheComponentsThatUseIt() throws Exception {
        loadOneService();
        TestProvider oldProvider = (TestProvider) manager.getAllProviders().get("p1");
        TestComponent oldComponent = (TestComponent) manager.getAllComponents().get("map-world");

        // The new setting changes the provider config from "a" to "b". The old provider must be
        // disposed, and the component rebuilt against the new provider.
        manager.updateProviderSetting("p1", provider("p1", "b"));

        TestProvider newProvider = (TestProvider) manager.getAllProviders().get("p1");
        TestComponent newComponent = (TestComponent) manager.getAllComponents().get("map-world");
        assertTrue(oldProvider.disposed);
        assertNotSame(oldComponent, newComponent);
        assertSame(newProvider, newComponent.context.getProvider(TestProvider.class, null));
        // getConfig(String.class) yields the config string given when the provider setting was
        // created.
        assertEquals("b", newProvider.context.getConfig(String.class));
        assertEquals(ServiceInstance.State.OK, container.getService("map-world/rest").status());
    }

    @Test
    public void renamingAnInterfaceMovesTheServiceToTheNewName() {
        loadOneService();
        TestInterface oldServlet = (TestInterface) container.getService("map-world/rest").getServlet();
        InterfaceSetting renamed = restInterface();
        renamed.name = "restjsr";

        // The setting is updated under its old name "rest" while carrying the new name "restjsr".
        // The second call names an interface that does not exist and must not create one.
        manager.updateInterfaceSetting("rest", renamed);
        manager.updateInterfaceSetting("no-such-interface", restInterface());

        assertNull(container.getService("map-world/rest"));
        assertTrue(oldServlet.destroyed);
        assertEquals(ServiceInstance.State.OK, container.getService("map-world/restjsr").status());
        // The component's interface list is rewritten to the new name, so the service is rebuilt
        // as "map-world/restjsr".
        assertEquals("restjsr", manager.getConfig().getComponentSetting("map-world").interfaceNames);
        assertNull(manager.getConfig().getInterfaceSetting("no-such-interface"));
    }

    @Test
    public void disablingAndEnablingAServiceChangesInstanceAndConfig() {
        loadOneService();

        // Only names that actually changed state are returned, so "unknown/rest" is left out.
        assertEquals(Arrays.asList("map-world/rest"), manager.disableServices("map-world/rest", "unknown/rest"));
        assertFalse(container.getService("map-world/rest").isEnabled());
        assertEquals(Arrays.asList("map-world/rest"), manager.getDisabledInstanceNames());
        // A disabled service stays in the container but is no longer listed as available.
        assertTrue(manager.listAvailableServiceNames().isEmpty());
        // disabling again changes nothing
        assertTrue(manager.disableServices("map-world/rest").isEmpty());

        assertEquals(Arrays.asList("map-world/rest"), manager.enableServices("map-world/rest"));
        assertTrue(container.getService("map-world/rest").isEnabled());
        assertTrue(manager.getDisabledInstanceNames().isEmpty());
    }

    @Test
    public void removingAComponentRemovesItsServicesAndDisposesTheBeans() {
        loadOneService();
        TestComponent component = (TestComponent) manager.getAllComponents().get("map-world");
        TestInterface servlet = (TestInterface) container.getService("map-world/rest").getServlet();

        manager.removeComponentSetting("map-world");

        assertNull(container.getService("map-world/rest"));
        assertTrue(manager.listServiceInstances().isEmpty());
        assertTrue(component.disposed);
        assertTrue(servlet.destroyed);
        assertNull(manager.getConfig().getComponentSetting("map-world"));
    }

    @Test
    public void componentWhoseProvidersDoNotFitItsAnnotationGivesAFailedService() {
        manager.addInterfaceSetting(restInterface());
        // The empty provider list cannot satisfy the @Component annotation on
        // NeedsProviderComponent, which names TestProvider as a provider type.
        ComponentSetting setting = component("needs-provider", "", "rest");
        setting.type = NeedsProviderComponent.class.getName();

        manager.addComponentSetting(setting);

        assertTrue(manager.getAllComponents().isEmpty());
        // No component is kept, yet a service entry is still registered under the name, in the
        // FAILED state.
        assertEquals(ServiceInstance.State.FAILED, container.getService("needs-provider/rest").status());
        assertTrue(manager.listAvailableServiceNames().isEmpty());
    }

    @Test
    public void placeholdersResolveFromOtherPropertiesAndUnknownOnesStay() {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("a", "x");
        properties.put("b", "${a}/y");
        // "noSuchVariableH21" has no matching property, so that placeholder must stay as written.
        properties.put("c", "${b}-${noSuchVariableH21}");

        Map<String, String> replaced = DefaultServiceBeansManager.replacePlaceholder(properties);

        assertEquals("x/y", replaced.get("b"));
        assertEquals("x/y-${noSuchVariableH21}", replaced.get("c"));
        // The input map keeps its raw values; the resolved values come back in the returned map.
        assertEquals("${a}/y", properties.get("b"));
        // A null map gives an empty result rather than null.
        assertTrue(DefaultServiceBeansManager.replacePlaceholder(null).isEmpty());
    }

    @Test
    public void providersSelectorPicksByTypeAndSelectors() {
        DefaultProvidersSelector selector = new DefaultProvidersSelector();
        TestProvider a = new TestProvider();
        TestProvider b = new TestProvider();
        // The string entry is not a provider, and it has to be skipped when matching by type.
        selector.setProviders(Arrays.<Object>asList("not a provider", a, b));
        // This selector accepts only provider b, so b is chosen over a even though both match
        // TestProvider.
        ProviderSelector<Object> onlyB = provider -> provider == b;

        assertSame(b, selector.select(Collections.<ProviderSelector>singletonList(onlyB), TestProvider.class, null));
        // With no selectors and a type that no entry has, the result is null.
        assertNull(selector.select(null, Integer.class, null));
        ProviderSelector<Object> none = provider -> false;
        assertNull(selector.select(Collections.<ProviderSelector>singletonList(none), TestProvider.class, null));
    }

    /**
     * Adds provider, interface and component in the order the component needs them. The checked
     * exception that addProviderSetting declares is rethrown unchecked.
     */
    private void loadOneService() {
        try {
            manager.addProviderSetting(provider("p1", "a"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        manager.addInterfaceSetting(restInterface());
        manager.addComponentSetting(component("map-world", "p1", "rest"));
    }

    /**
     * The config string becomes what the provider later reads through getConfig(String.class).
     */
    private static ProviderSetting provider(String name, String config) {
        return new ProviderSetting(name, TestProvider.class.getName(), config);
    }

    private static InterfaceSetting restInterface() {
        InterfaceSetting setting = new InterfaceSetting();
        setting.name = "rest";
        setting.type = TestInterface.class.getName();
        return setting;
    }

    /**
     * providers and interfaces are the raw names the component setting refers to.
     */
    private static ComponentSetting component(String name, String providers, String interfaces) {
        ComponentSetting setting = new ComponentSetting();
        setting.name = name;
        setting.type = TestComponent.class.getName();
        setting.providers = providers;
        setting.interfaceNames = interfaces;
        return setting;
    }

    /**
     * Records its injected context and whether it was disposed. It refuses a context whose config
     * is "refuse" by throwing the licence exception.
     */
    public static class TestProvider implements ProviderContextAware, Disposable {
        ProviderContext context;
        boolean disposed;

        @Override
        public void setProviderContext(ProviderContext providerContext) {
            if ("refuse".equals(providerContext.getConfig(String.class))) {
                throw new com.torrerio.services.providers.InvalidLicenseException("no licence");
            }
            this.context = providerContext;
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    /**
     * Records its injected context and whether it was disposed. getContext lets a test compare
     * contexts even when the object it holds is a proxy.
     */
    public static class TestComponent implements ComponentContextAware, Disposable {
        ComponentContext context;
        boolean disposed;

        @Override
        public void setComponentContext(ComponentContext componentContext) {
            this.context = componentContext;
        }

        public ComponentContext getContext() {
            return context;
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    /**
     * Declares that it needs a TestProvider, which the tests use to force a component build
     * failure.
     */
    @Component(type = "NeedsProvider", providerTypes = {TestProvider.class})
    public static class NeedsProviderComponent extends TestComponent {
    }

    /**
     * A servlet that does nothing on requests and records its interface context and whether
     * destroy was called.
     */
    public static class TestInterface extends GenericServlet implements InterfaceContextAware {
        private static final long serialVersionUID = 1L;
        InterfaceContext context;
        boolean destroyed;

        @Override
        public void setInterfaceContext(InterfaceContext interfaceContext) {
            this.context = interfaceContext;
        }

        @Override
        public void service(ServletRequest req, ServletResponse res) {
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }
}
