/*
 * Sets up the RMI registry that this package's registry layer runs on, either by hosting one or by
 * joining one hosted elsewhere. In hosting mode it creates a registry on the given port and
 * exports a wrapper of it under the name "remoteregister". The wrapper's calls run on one executor
 * thread inside the hosting process. The factory then builds a RegistryImpl over the local
 * registry and binds a resource loader through it. In joining mode it fetches the remote
 * "remoteregister" stub and builds the RegistryImpl over that stub with the given host id, so the
 * joiner's binds travel through the host's wrapper. start() must run before get() returns anything
 * but null, and stop() shuts the executor down and releases what start() set up.
 */
package com.torrerio.server.rpc;

import com.torrerio.services.util.ClassUtils;

import java.io.IOException;
import java.io.ObjectStreamField;
import java.net.URL;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.EnumerationUtils;
import org.springframework.remoting.rmi.RmiServiceExporter;

/**
 * 用于注册远程对象
 * 
 */
@SuppressWarnings("restriction")
public class RegistryFactoryImpl implements RegistryFactory {
    /**
     * Built by start() and returned by get(); null until start() has run.
     */
    private RegistryImpl registry;

    /**
     * In hosting mode, the registry created locally. In joining mode, first the plain stub of the
     * remote registry and then the "remoteregister" wrapper stub looked up from it.
     */
    private java.rmi.registry.Registry rmiRegistry;
    /**
     * Set only in hosting mode, where it is the single thread that runs every call made on the
     * exported wrapper; stop() shuts it down.
     */
    private ExecutorService executor;

    private String rmiHost = "127.0.0.1";
    private int port;
    private String hostId;
    /**
     * True for the constructors without a host id, which create the registry; false for those with
     * one, which connect to an existing registry.
     */
    private boolean hosting;
    /**
     * Port given to each exporter for the remote objects themselves. -1 leaves the exporter's
     * default, and any value from 0 up is set explicitly.
     */
    private int servicePort = -1;

    public RegistryFactoryImpl(int port) {
        this.port = port;
        this.hosting = true;
    }

    public RegistryFactoryImpl(String rmiHost, int port) {
        this(rmiHost, port, -1);
    }

    public RegistryFactoryImpl(String rmiHost, int port, int servicePort) {
        this.rmiHost = rmiHost;
        this.port = port;
        this.servicePort = servicePort;
        this.hosting = true;
    }

    /**
     * Joining constructor; hostId becomes the member key under which RegistryImpl binds this
     * process's objects.
     */
    public RegistryFactoryImpl(String rmiHost, int port, String hostId) {
        this(rmiHost, port, hostId, -1);
    }

    public RegistryFactoryImpl(String rmiHost, int port, String hostId, int servicePort) {
        this.hosting = false;
        this.rmiHost = rmiHost;
        this.port = port;
        this.hostId = hostId;
        this.servicePort = servicePort;
    }

    /**
     * Package-level access to the local registry or the wrapper stub; null before start().
     */
    java.rmi.registry.Registry getRmiRegistry() {
        return rmiRegistry;
    }

    /**
     * A RemoteException from initRegistry, such as a registry port already in use or an
     * unreachable host, is rethrown as IllegalStateException, so start() fails.
     */
    @Override
    public void start() {
        try {
            initRegistry();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private void initRegistry() throws RemoteException {
        if (hosting) {
            this.rmiRegistry = LocateRegistry.createRegistry(port);
            // The wrapper forwards to this same registry. The executor is stored in the field for
            // stop() and handed to the wrapper in one expression.
            RemoteRegistryImpl registryImpl = new RemoteRegistryImpl(rmiRegistry, executor = Executors.newSingleThreadExecutor());

            // Exports the wrapper into the same registry under "remoteregister", replacing any
            // binding left under that name. afterPropertiesSet performs the export, so it has to
            // come after every setter.
            RmiServiceExporter exporter = new RmiServiceExporter();
            exporter.setServiceName("remoteregister");
            exporter.setService(registryImpl);
            exporter.setServiceInterface(java.rmi.registry.Registry.class);
            exporter.setRegistry(rmiRegistry);
            exporter.setReplaceExistingBinding(true);
            if (servicePort > -1) {
                exporter.setServicePort(servicePort);
            }
            exporter.afterPropertiesSet();
            registry = createRegistryImpl(rmiRegistry, "rmi://" + rmiHost + ":" + port + '/');
            get().rebind(RemoteResourceLoader.class, createResourceLoader());
        } else {
            // getRegistry only builds a stub without contacting the host, so an unreachable host
            // first shows up as a RemoteException from the lookup below.
            rmiRegistry = LocateRegistry.getRegistry(rmiHost, port);
            try {
                // Replaces the plain registry stub with the host's wrapper, so binds from this
                // process are carried out inside the host. If nothing is bound as
                // "remoteregister", the NotBoundException becomes a RemoteException, which start()
                // wraps again.
                rmiRegistry = (java.rmi.registry.Registry) rmiRegistry.lookup("remoteregister");
            } catch (NotBoundException e) {
                throw new RemoteException(e.getMessage(), e);
            }
            registry = createRegistryImpl(rmiRegistry, "rmi://" + rmiHost + ":" + port + '/', hostId);
        }
    }

    private RegistryImpl createRegistryImpl(java.rmi.registry.Registry registry, String rootUrl) {
        return createRegistryImpl(registry, rootUrl, null);
    }
    
    /**
     * A null hostId selects the RegistryImpl constructor with the default member key; both paths
     * pass servicePort on.
     */
    private RegistryImpl createRegistryImpl(java.rmi.registry.Registry registry, String rootUrl, String hostId) {
        RegistryImpl result = null;
        if (hostId == null) {
            result = new RegistryImpl(registry, rootUrl, servicePort);
        } else {
        	result = new RegistryImpl(registry, rootUrl, hostId, servicePort);
        }
        return result;
    }

    /**
     * Captures the context class loader of the thread calling start(), so lookups served later on
     * RMI threads still search that loader.
     */
    private RemoteResourceLoader createResourceLoader() {
        final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return new RemoteResourceLoader() {
			@Override
            public URL[] findResources(String name) throws IOException {
                // getResources yields an Enumeration. It is listed, turned into a collection of
                // URLs and copied into an array of exactly that size.
                Collection<URL> result = ClassUtils.transformToCollection(EnumerationUtils.toList(classLoader.getResources(name)),
                        URL.class);
                return result.toArray(new URL[result.size()]);
            }

			@Override
            public URL findResource(String name) {
                // Returns null when the loader finds no resource of that name.
                return classLoader.getResource(name);
            }
        };
    }

    @Override
    public Registry get() {
        return registry;
    }

    @Override
    public void stop() {
        // Null in joining mode or when start() was not called. shutdownNow interrupts the running
        // wrapper call and drops queued ones before the bindings are released.
        if (executor != null) {
            executor.shutdownNow();
        }
        releaseRegistry();
    }

    private void releaseRegistry() {
        // Nothing was created or looked up before start(), so there is nothing to release.
        if (rmiRegistry == null) {
            return;
        }
        try {
            // Only the hosting process clears bindings. Each name is looked up, its object
            // force-unexported and then unbound; an error on one name moves on to the next.
            if (hosting) {
                for (String name : rmiRegistry.list()) {
                    Remote remote = null;
                    try {
                        remote = rmiRegistry.lookup(name);
                        try {
                            // Force true unexports even while calls are in progress. A failure
                            // here is ignored so that the unbind below still runs.
                            UnicastRemoteObject.unexportObject(remote, true);
                        } catch (Exception e) {
                        }
                        rmiRegistry.unbind(name);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }

            // In hosting mode this stops the registry created by start(). In joining mode the
            // field holds a stub, and any RemoteException, NoSuchObjectException included, is
            // ignored below.
            UnicastRemoteObject.unexportObject(rmiRegistry, true);
        } catch (NoSuchObjectException e) {
        } catch (AccessException e) {
        } catch (RemoteException e) {
        }
    }

    /**
     * Registry exported by the hosting process. Every operation is submitted to the shared
     * executor and the caller waits for the result, so calls run one at a time on a thread local
     * to the delegate. The JDK registry accepts bind, rebind and unbind only from its own host, so
     * this lets remote members change bindings.
     */
    public static class RemoteRegistryImpl implements java.rmi.registry.Registry {
		/**
		 * Any failure of the delegate reaches the caller as a RemoteException from runCallable.
		 */
		@Override
        public void rebind(final String name, final Remote object) throws RemoteException {
            runCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    delegate.rebind(name, object);
                    return null;
                }
            });
        }

		@Override
        public Remote lookup(final String name) throws RemoteException, NotBoundException {
            try {
                return runCallable(new Callable<Remote>() {
                    @Override
                    public Remote call() throws Exception {
                        return delegate.lookup(name);
                    }
                });
            } catch (RemoteException e) {
                rethrowNotBound(e);
                throw e;
            }
        }

        /**
         * Blocks until the executor has run the callable. An exception from the delegate comes
         * wrapped in ExecutionException, which is wrapped again here, giving RemoteException, then
         * ExecutionException, then the original.
         */
        private <T> T runCallable(Callable<T> callable) throws RemoteException {
            try {
                return executor.submit(callable).get();
            } catch (InterruptedException e) {
                throw new RemoteException(e.getMessage(), e);
            } catch (ExecutionException e) {
                throw new RemoteException(e.getMessage(), e);
            }
        }

        /**
         * Example: delegate.lookup("x") with no binding throws NotBoundException. runCallable
         * turns that into RemoteException(ExecutionException(NotBoundException)), and this method
         * throws the inner NotBoundException. For any other chain it returns, and the caller
         * rethrows e.
         */
        private static void rethrowNotBound(RemoteException e) throws NotBoundException {
            if (e.getCause() instanceof ExecutionException && e.getCause().getCause() instanceof NotBoundException) {
                throw (NotBoundException) e.getCause().getCause();
            }
        }

        private static final long serialVersionUID = -1942463546295763160L;
        private static final ObjectStreamField[] serialPersistentFields = {};

        /**
         * The registry created in the hosting process, to which every call is forwarded.
         */
        private java.rmi.registry.Registry delegate;
        /**
         * Shared with the factory, which shuts it down in stop().
         */
        private ExecutorService executor;

        public RemoteRegistryImpl(java.rmi.registry.Registry registry, ExecutorService executor) throws RemoteException {
            this.delegate = registry;
            this.executor = executor;
        }

        /**
         * Any failure, an AlreadyBoundException among them, reaches the caller wrapped in
         * RemoteException.
         */
        @Override
        public void bind(final String name, final java.rmi.Remote obj) throws RemoteException, AlreadyBoundException {
            runCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    delegate.bind(name, obj);
                    return null;
                }
            });
        }

        /**
         * Unwraps NotBoundException the same way lookup does.
         */
        @Override
        public void unbind(final String name) throws RemoteException, NotBoundException {
            try {
                runCallable(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        delegate.unbind(name);
                        return null;
                    }
                });
            } catch (RemoteException e) {
                rethrowNotBound(e);
                throw e;
            }
        }

        @Override
        public String[] list() throws RemoteException {
            return runCallable(new Callable<String[]>() {
                @Override
                public String[] call() throws Exception {
                    return delegate.list();
                }
            });
        }
    }
}
