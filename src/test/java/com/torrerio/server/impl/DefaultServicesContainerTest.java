/*
 * Checks how DefaultServicesContainer starts, disables, replaces and disposes service instances,
 * and which listener callbacks it makes along the way. Each test gets a new container. It is
 * initialised with a proxied ServletConfig whose ServletContext keeps its attributes in
 * contextAttributes, so a test can see what the container and the servlets put there. A
 * RecordingListener appends one string per callback to events, and the assertions compare that
 * list in order. TestServlet records init failures, destroy calls and request counts, so no
 * servlet engine is needed.
 */
package com.torrerio.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.rest.RestServlet;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

public class DefaultServicesContainerTest {

    /**
     * Backs every attribute call on the proxied ServletContext. As a ConcurrentHashMap it throws
     * NullPointerException on a null name or value, so setAttribute(name, null) through the proxy
     * fails instead of removing the attribute.
     */
    private final Map<String, Object> contextAttributes = new ConcurrentHashMap<String, Object>();
    /**
     * Holds one entry per listener callback, in call order. The assertions read it right after
     * each container call, so they expect the callbacks to have run before that call returns.
     */
    private final List<String> events = new ArrayList<String>();
    private DefaultServicesContainer container;

    @Before
    public void setUp() {
        container = new DefaultServicesContainer("/services");
        // Passes the proxied config to the container; the servlets it starts later reach
        // contextAttributes through it.
        container.init(servletConfig(contextAttributes));
        // The listener is registered after init, so events holds only the callbacks caused by the
        // test body.
        container.addListener(new RecordingListener());
    }

    /** The job: an added instance starts its interface servlet, gets its context after init, and serves requests. */
    @Test
    public void addedInstanceStartsItsInterfaceServletAndServesRequests() throws Exception {
        TestServlet servlet = new TestServlet();
        DefaultServiceInstance instance = instance("map-world", "wms", servlet);
        InterfaceContext context = new EmptyInterfaceContext();
        // TestServlet.setInterfaceContext calls getServletContext, which GenericServlet can only
        // answer once init(ServletConfig) has run. The passing assertion below therefore shows the
        // context is handed over after the servlet is started.
        instance.setInterfaceContext(context);

        container.addService(instance);

        // "add" must come before "inited"; a failed start reports "failed" in place of "inited",
        // as the next test shows.
        assertEquals(Arrays.asList("add map-world/wms", "inited map-world/wms"), events);
        assertEquals(ServiceInstance.State.OK, instance.status());
        assertTrue(instance.isValied());
        assertSame(servlet, instance.getServlet());
        // "map-world/wms" can only be read if the container put componentName and interfaceName
        // into the context before calling init; without them TestServlet would read "null/null".
        assertEquals("map-world/wms", servlet.names);
        // The key is the one TestServlet.setInterfaceContext builds from its own identity hash.
        assertSame(context, contextAttributes.get("ctx" + System.identityHashCode(servlet)));
        assertTrue(instance.isComponent());

        // Instances are looked up by "component/interface", which is the name the instance helper
        // builds.
        container.getService("map-world/wms").service(request(), response());
        assertEquals(1, servlet.requests);
    }

    @Test
    public void restServletGetsItsInterfaceContextAndItsAttributesGoWithDispose() {
        RestServlet servlet = new RestServlet();
        DefaultServiceInstance instance = instance("map-world", "rest", servlet);
        InterfaceContext context = new EmptyInterfaceContext();
        instance.setInterfaceContext(context);
        container.addService(instance);

        assertTrue(instance.isValied());
        assertSame(context, servlet.getInterfaceContext());

        // removeService returns the removed instance but leaves it valid; it only becomes invalid
        // once dispose is called.
        assertSame(instance, container.removeService("map-world/rest"));
        assertTrue(instance.isValied());
        instance.dispose();
        assertFalse(instance.isValied());
        // Dispose is expected to remove every attribute the instance and its servlet put into the
        // shared context. The map's toString is the failure message, so any leftovers are listed.
        assertTrue(contextAttributes.toString(), contextAttributes.isEmpty());
    }

    @Test
    public void failingServletInitMarksInstanceFailed() throws Exception {
        TestServlet servlet = new TestServlet();
        // Makes init throw ServletException, the path that leads to the FAILED state.
        servlet.failInit = true;
        DefaultServiceInstance instance = instance("map-world", "wms", servlet);

        container.addService(instance);

        assertEquals(Arrays.asList("add map-world/wms", "failed map-world/wms"), events);
        assertEquals(ServiceInstance.State.FAILED, instance.status());
        // After a failed start the instance keeps no servlet, and the container lists none.
        assertNull(instance.getServlet());
        assertTrue(container.getServlets().isEmpty());
        try {
            // A failed instance answers with UnavailableException, and the request never reaches
            // the servlet, so requests stays 0.
            instance.service(request(), response());
            fail();
        } catch (UnavailableException expected) {
            assertEquals(0, servlet.requests);
        }
    }

    @Test
    public void onlyInstancesWhoseStateChangesAreDisabledAndReported() {
        container.addService(instance("a", "rest", new TestServlet()));
        // Drops the "add" and "inited" entries so that only the disable and enable reports remain.
        events.clear();

        // false means disable. "b/rest" is not registered, so only "a/rest" changes state; it is
        // both returned and reported, in one callback.
        assertEquals(Collections.singletonList("a/rest"), container.checkEnabledUpdateAndNotify(false, "a/rest", "b/rest"));
        assertEquals(Collections.singletonList("disabled [a/rest]"), events);
        // A disabled instance gives up its servlet and leaves the container's servlet map.
        assertNull(container.getService("a/rest").getServlet());
        assertTrue(container.getServlets().isEmpty());

        // Disabling a name that is already disabled changes nothing, returns an empty list and
        // fires no callback, so events keeps its one entry.
        assertTrue(container.checkEnabledUpdateAndNotify(false, "a/rest").isEmpty());
        assertEquals(1, events.size());

        // Enabling brings the servlet back under its name, and the change is reported as the
        // second event.
        container.checkEnabledUpdateAndNotify(true, "a/rest");
        assertEquals("enabled [a/rest]", events.get(1));
        assertEquals(Collections.singleton("a/rest"), container.getServlets().keySet());
    }

    @Test
    public void replacingAnInstanceDisposesTheOldOneAndDestroyAllDisposesTheRest() {
        TestServlet oldServlet = new TestServlet();
        TestServlet newServlet = new TestServlet();
        container.addService(instance("a", "rest", oldServlet));
        DefaultServiceInstance replacement = instance("a", "rest", newServlet);
        // Adding a second instance under an existing name counts as a replacement: an "update"
        // callback fires, the old servlet is destroyed and the new one stays live.
        container.addService(replacement);

        assertTrue(events.contains("update a/rest"));
        assertTrue(oldServlet.destroyed);
        assertFalse(newServlet.destroyed);
        assertSame(replacement, container.getService("a/rest"));

        // Destroys every remaining instance. Each one is removed by name, and a "remove" callback
        // is expected as the last event.
        container.destroyAllInstance();
        assertTrue(newServlet.destroyed);
        assertFalse(container.contains("a/rest"));
        assertEquals("remove a/rest", events.get(events.size() - 1));
    }

    /**
     * Names the instance "component/iface" and gives it the servlet. The two trailing constructor
     * arguments are false and null for every test.
     */
    private DefaultServiceInstance instance(String component, String iface, javax.servlet.Servlet servlet) {
        DefaultServiceInstance instance = new DefaultServiceInstance(component + "/" + iface, component, iface, false, null);
        instance.setServlet(servlet);
        return instance;
    }

    /** A servlet config whose context keeps its attributes in the given map. */
    static ServletConfig servletConfig(Map<String, Object> contextAttributes) {
        // Only the attribute calls and getInitParameterNames are answered; every other method
        // returns null. A method with a primitive return type, such as getMajorVersion, would make
        // the proxy throw NullPointerException.
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[] {ServletContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAttribute":
                            return contextAttributes.get(args[0]);
                        case "setAttribute":
                            contextAttributes.put((String) args[0], args[1]);
                            return null;
                        case "removeAttribute":
                            contextAttributes.remove(args[0]);
                            return null;
                        case "getAttributeNames":
                            // Wraps the live key set of a ConcurrentHashMap, whose iterator is
                            // weakly consistent, so a caller may remove attributes while
                            // enumerating without a ConcurrentModificationException.
                            return Collections.enumeration(contextAttributes.keySet());
                        case "getInitParameterNames":
                            return Collections.emptyEnumeration();
                        default:
                            return null;
                    }
                });
        // The config has no init parameters and takes its context from the proxy above.
        return new ServletConfig() {
            @Override
            public String getServletName() {
                return "services";
            }

            @Override
            public ServletContext getServletContext() {
                return context;
            }

            @Override
            public String getInitParameter(String name) {
                return null;
            }

            @Override
            public Enumeration<String> getInitParameterNames() {
                return Collections.emptyEnumeration();
            }
        };
    }

    /**
     * Every request method returns null. TestServlet never reads the request, so nothing more is
     * needed here.
     */
    private static HttpServletRequest request() {
        return (HttpServletRequest) Proxy.newProxyInstance(DefaultServicesContainerTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> null);
    }

    private static HttpServletResponse response() {
        return (HttpServletResponse) Proxy.newProxyInstance(DefaultServicesContainerTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> null);
    }

    /** Like the product's interface servlets: keeps its context in the ServletContext and reads the names from it. */
    private static class TestServlet extends HttpServlet implements InterfaceContextAware {
        boolean failInit;
        boolean destroyed;
        int requests;
        String names;

        @Override
        public void init() throws ServletException {
            if (failInit) {
                throw new ServletException("cannot start");
            }
            // Reads the two attributes the container sets. A missing one appears as "null" in the
            // joined string.
            names = getServletContext().getAttribute("componentName") + "/" + getServletContext().getAttribute("interfaceName");
        }

        @Override
        public void setInterfaceContext(InterfaceContext interfaceContext) {
            // Keyed by identity hash so that each servlet instance writes its own attribute, which
            // the tests look up with the same key.
            getServletContext().setAttribute("ctx" + System.identityHashCode(this), interfaceContext);
        }

        @Override
        public void service(ServletRequest req, ServletResponse res) {
            // Counts calls only; the request is not dispatched to doGet or doPost.
            requests++;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    /**
     * Has no components and a null config. It is enough for an instance to hold a context object
     * that the tests compare by identity.
     */
    private static class EmptyInterfaceContext implements InterfaceContext {
        @Override
        public <T> List<T> getComponents(Class<T> clz) {
            return Collections.emptyList();
        }

        @Override
        public <T> T getConfig(Class<T> clz) {
            return null;
        }
    }

    /**
     * Non-static so that it can append to the enclosing test's events list.
     */
    private class RecordingListener implements ServicesContainer.Listener {
        @Override
        public void onAddInstance(ServiceInstance instance) {
            events.add("add " + instance.getName());
        }

        @Override
        public void onInstanceInited(ServiceInstance instance) {
            events.add("inited " + instance.getName());
        }

        @Override
        public void onInstanceInitedFailed(ServiceInstance instance) {
            events.add("failed " + instance.getName());
        }

        @Override
        public void onRemoveInstance(ServiceInstance instance) {
            events.add("remove " + instance.getName());
        }

        @Override
        public void onUpdateInstance(ServiceInstance oldInstance, ServiceInstance newInstance) {
            events.add("update " + newInstance.getName());
        }

        @Override
        public void onInstanceDisabled(String... instanceNames) {
            // Arrays.toString gives the "[a/rest]" form the disable and enable assertions expect.
            events.add("disabled " + Arrays.toString(instanceNames));
        }

        @Override
        public void onInstanceEnabled(String... instanceNames) {
            events.add("enabled " + Arrays.toString(instanceNames));
        }
    }
}
