/*
 * Maps names to RMI service paths in one shared registry and builds client proxies for objects
 * bound by other members. Every path is relative to rootUrl and starts with members/<memberKey>/.
 * Exported objects go under objects/<name>, exported callbacks under listeners/<n>, and a
 * per-member callback service, exported by the constructor, under callbackservice. rebind exports
 * a local object and records it so the callback service can find it; get builds an RMI proxy to
 * another member's object and wraps it in an InjectionCallbackHandler proxy. addCallback exports a
 * listener locally and asks the other member's callback service to pass a proxy to it into a
 * method of the named object.
 */
package com.torrerio.server.rpc;

import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.remoting.rmi.RmiServiceExporter;

/**
 * 维护远程对象与 RMI 服务路径的映射关系
 * 
 */
public class RegistryImpl implements Registry {
    private java.rmi.registry.Registry rmiRegistry;
    private String rootUrl;
    /**
     * Member segment of every path this instance exports; "host" when no key is given.
     */
    private String memberKey;

    private static final String DEFAULT_HOST_ID = "host";
    private static final String MEMBERS_PATH = "members";
    private static final String OBJECTS_PATH = "objects";
    private static final String LISTENERS_PATH = "listeners";
    private static final String CALLBACK_SERVICE_PATH = "callbackservice";

    /**
     * Numbers listener paths. It is incremented before use, so the first path ends in listeners/1.
     */
    private AtomicLong listenerSequence = new AtomicLong(0L);
    /**
     * Local objects by name, read by doAddCallback when another member registers a callback.
     */
    private Map<String, Object> objects = Maps.newConcurrentMap();
    /**
     * Exporters keyed by full path; unexportObject destroys the exporter it removes from here.
     */
    private Map<String, RmiServiceExporter> exporters = Maps.newConcurrentMap();
    /**
     * -1 keeps the exporter's default port. setServicePort only affects exports made after the
     * call, since the constructor has already exported the callback service.
     */
    private int servicePort = -1;

    public RegistryImpl(java.rmi.registry.Registry rmiRegistry, String rootUrl, int servicePort) {
        this(rmiRegistry, rootUrl, DEFAULT_HOST_ID, servicePort);
    }

    public RegistryImpl(java.rmi.registry.Registry rmiRegistry, String rootUrl, String memberKey, int servicePort) {
        this.rmiRegistry = rmiRegistry;
        this.rootUrl = rootUrl;
        this.memberKey = memberKey;
        this.servicePort = servicePort;
        // Exports e.g. "members/host/callbackservice" at once. A failure is only printed, and the
        // object is still built.
        initCallbackService();
    }

    Map<String, RmiServiceExporter> getExporters() {
        return exporters;
    }

    Map<String, Object> getObjects() {
        return objects;
    }

    private void initCallbackService() {
        try {
            exportObject(MEMBERS_PATH + '/' + memberKey + '/' + CALLBACK_SERVICE_PATH, CallbackService.class, new CallbackService() {
				@Override
                public void addCallback(String name, String callback, MethodInfo method) {
                    doAddCallback(name, callback, method);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the member that owns the object. It takes the object by name, finds a public method
     * named methodInfo.name that takes methodInfo.paramType, and calls it with an RMI proxy to the
     * callback path. An unknown name (a null target), a missing method or a failing call ends as
     * IllegalStateException.
     */
    public void doAddCallback(String name, String callback, MethodInfo methodInfo) {
        Object target = objects.get(name);
        try {
            target.getClass().getMethod(methodInfo.name, methodInfo.paramType)
                    .invoke(target, createProxy(callback, methodInfo.paramType));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    // TODO 不应该为每个对象都分配一个InjectionCallbackHandler,应该重用才对
    public <T> T get(String memberId, String name, Class<T> clz) {
        Object target = createProxy(MEMBERS_PATH + '/' + memberId + '/' + OBJECTS_PATH + '/' + name, clz);
        return clz.cast(Proxy.newProxyInstance(clz.getClassLoader(), new Class[] { clz }, new InjectionCallbackHandler<T>(clz.cast(target), clz,
                this, memberId, name)));
    }

    @Override
    public <T> T get(Class<T> clz) {
        // Reads from the default member "host" under the class name, the same path rebind(Class,
        // T) writes when the binder's member key is "host".
        return get(DEFAULT_HOST_ID, clz.getName(), clz);
    }

    /**
     * afterPropertiesSet prepares the proxy and has to run before getObject.
     */
    private <T> T createProxy(String path, Class<T> clz) {
        RmiProxyFactoryBean fb = new RmiProxyFactoryBean();
        fb.setServiceUrl(rootUrl + path);
        fb.setServiceInterface(clz);
        fb.afterPropertiesSet();
        return clz.cast(fb.getObject());
    }

    @Override
    public <T> void rebind(String name, Class<T> clz, T object) throws RemoteException {
        // Exports under this member's key, replacing an existing binding of the same path. The
        // object is recorded only after the export succeeded.
        exportObject(MEMBERS_PATH + '/' + memberKey + '/' + OBJECTS_PATH + '/' + name, clz, object);
        objects.put(name, object);
    }

    @Override
    public <T> void unbind(Class<T> clz) {
        unbind(clz.getName());
    }

    @Override
    public <T> void unbind(String name) {
        // For a name that was never bound, no exporter is found and nothing is destroyed.
        unexportObject(MEMBERS_PATH + '/' + memberKey + '/' + OBJECTS_PATH + '/' + name);
        objects.remove(name);
    }

    private void unexportObject(String path) {
        // Removed before destroying, so the entry is gone even if destroy fails; that failure is
        // only printed.
        RmiServiceExporter exporter = exporters.remove(path);
        if (exporter != null) {
            try {
                exporter.destroy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * afterPropertiesSet performs the export. The exporter is stored only if that succeeds, keyed
     * by path so that unexportObject can find it.
     */
    private <T> void exportObject(String path, Class<T> clz, T object) throws RemoteException {
        RmiServiceExporter exporter = new RmiServiceExporter();
        exporter.setServiceName(path);
        exporter.setService(object);
        exporter.setServiceInterface(clz);
        exporter.setRegistry(rmiRegistry);
        exporter.setReplaceExistingBinding(true);
        if (servicePort > -1) {
            exporter.setServicePort(servicePort);
        }
        exporter.afterPropertiesSet();
        exporters.put(path, exporter);
    }

    public void addCallback(String memberId, String name, Method method, Object object) {
        // Example: memberKey "host" on the first call gives "members/host/listeners/1".
        String path = MEMBERS_PATH + '/' + memberKey + '/' + LISTENERS_PATH + '/' + listenerSequence.incrementAndGet();

        // method needs at least one parameter. The first parameter's type becomes the exported
        // interface, so object has to implement it.
        Class paramType = method.getParameterTypes()[0];
        try {
            exportObject(path, paramType, object);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        // The other member resolves path against its own rootUrl, so both members must use the
        // same registry for the proxy to reach this export.
        CallbackService callbackService = getCallbackService(memberId);
        MethodInfo methodInfo = new MethodInfo();
        methodInfo.name = method.getName();
        methodInfo.paramType = method.getParameterTypes()[0];
        // Remote call; the other member's doAddCallback invokes method on its object bound as
        // name, passing a proxy to path.
        callbackService.addCallback(name, path, methodInfo);
    }

    private CallbackService getCallbackService(String memberId) {
        return createProxy(MEMBERS_PATH + '/' + memberId + '/' + CALLBACK_SERVICE_PATH, CallbackService.class);
    }

    @Override
    public <T> T get(String id, Class<T> clz) {
        // Uses the class name as the object name on member id.
        return get(id, clz.getName(), clz);
    }

    @Override
    public <T> void rebind(Class<T> clz, T object) throws RemoteException {
        rebind(clz.getName(), clz, object);
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
    }
}
