/*
 * Finds resource files under a path and opens each one inside a privileged action, with caching
 * turned off. Each stream goes to a caller-supplied Resolver that turns it into a service object.
 * discover collects the non-null results in the order the resources are listed.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 定义SPI文件发现的类。
 */
public final class ServiceDiscovery {
    private static final ResourceManager resourceManager = new ResourceManager("resource/components_spi");
    private static final LocLogger logger = LogUtil.getLocLogger(ServiceDiscovery.class, resourceManager);

    /**
     * 在指定资源目录下查找SPI文件并解析。
     */
    public <T> List<T> discover(Resolver<T> resolver, String uri) {
        List<T> services = new ArrayList();

        try {
            // An IOException, whether from listing or from any single resource, ends the whole
            // scan. It is logged as a warning, and the services found before it are still
            // returned.
            for (URL url : Tool.listResource(uri)) {
                T service = resolveUrl(url, resolver);
                if (service != null) {
                    services.add(service);
                }
            }
        } catch (IOException e) {
            ServiceDiscovery.logger.warn(ServiceDiscovery.resourceManager.getMessage("ServiceDiscovery.discover.foundObject.exc", e.getMessage()), e.getCause());
        }

        return services;
    }

    private <T> T resolveUrl(URL url, Resolver<T> resolver) throws IOException {
        T unusedResult = null;
        InputStream inputStream = null;

        T resolved;
        try {
            try {
                inputStream = AccessController.doPrivileged(new DefaultPrivilegedExceptionAction(url));
            } catch (PrivilegedActionException e) {
                // run declares only IOException, so the checked exception wrapped here is always
                // an IOException.
                throw (IOException) e.getException();
            }
            resolved = resolver.resolve(inputStream);
        } finally {
            // Runs even when the resolver throws, so the stream is always closed; closeQuietly
            // ignores a null stream.
            IOUtils.closeQuietly(inputStream);
        }

        return resolved;
    }

    private static class DefaultPrivilegedExceptionAction implements PrivilegedExceptionAction<InputStream> {
        private URL url;

        public DefaultPrivilegedExceptionAction(URL url) {
            this.url = url;
        }

        @Override
        public InputStream run() throws IOException {
            URLConnection urlConnection = this.url.openConnection();
            // setDefaultUseCaches also changes the default for URLConnections created later, while
            // setUseCaches stops this connection from using a cached copy.
            urlConnection.setDefaultUseCaches(false);
            urlConnection.setUseCaches(false);
            return urlConnection.getInputStream();
        }
    }
}
