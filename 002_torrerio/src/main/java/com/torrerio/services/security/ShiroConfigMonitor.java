/*
 * Polls the configuration file's directory once a second on a background thread and, when that
 * file changes, notifies every EnviromentChangedListener registered in the servlet context.
 * Listeners live in a List attribute of the ServletContext, so addListener can be called before or
 * after start, by code that holds no monitor reference. removeListeners drops them all at once.
 * start must run before stop for stop to do anything.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.cal10n.LocLogger;

/**
 * 监控配置文件改变
 */
public class ShiroConfigMonitor {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger logger = LogUtil.getLocLogger(ShiroConfigMonitor.class, resourceManager);
    private static final String listenersAttributeName = "enviromentChangedListeners";
    /**
     * Polling interval in milliseconds for FileAlterationMonitor, so a change is noticed up to
     * about one second after it is written.
     */
    private static final long pollInterval = 1000;

    private File configFile;
    private ServletContext servletContext;
    private FileAlterationMonitor monitor;

    public ShiroConfigMonitor(ServletContext servletContext, File configFile) {
        this.servletContext = servletContext;
        this.configFile = configFile;
    }

    public File getConfigFile() {
        return configFile;
    }

    /**
     * 开始监控
     */
    public void start() {
        // The observer watches the whole parent directory, and onFileChange filters by name, so
        // changes to other files there are ignored; only changes are handled, not creation or
        // deletion.
        FileAlterationObserver observer = new FileAlterationObserver(configFile.getParentFile());
        observer.addListener(new FileAlterationListenerAdaptor() {
            @Override
            public void onFileChange(File file) {
                if (!file.getName().equals(configFile.getName())) {
                    return;
                }

                //监听到文件改变
                List<EnviromentChangedListener> listeners = getListeners(servletContext);
                if (listeners != null) {
                    for (EnviromentChangedListener listener : listeners) {
                        // Each listener's exception is logged and the loop goes on, so one failing
                        // listener does not stop the others from being told.
                        try {
                            listener.enviromentChanged();
                        } catch (Exception e) {
                            logger.warn(resourceManager.getMessage("ShiroConfigMonitor.start.Exception"), e);
                        }
                    }
                }
            }
        });

        monitor = new FileAlterationMonitor(pollInterval, observer);
        // A failure to start is logged, not thrown, so the caller is not told that polling never
        // began.
        try {
            monitor.setThreadFactory(new NamedThreadFactory("ShirtConfigMonitor"));
            monitor.start();
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage("ShiroConfigMonitor.start.Exception"), e);
        }
    }

    /**
     * 停止监控
     */
    public void stop() {
        // monitor is null when start was never called, and stop then does nothing.
        if (monitor != null) {
            try {
                monitor.stop();
            } catch (Exception e) {
                logger.warn(resourceManager.getMessage("ShiroConfigMonitor.stop.Exception"), e);
            }
        }
    }

    public static List<EnviromentChangedListener> getListeners(ServletContext servletContext) {
        if (servletContext == null) {
            return null;
        }
        List<EnviromentChangedListener> listeners = null;
        Object listenerObj = servletContext.getAttribute(listenersAttributeName);
        // An attribute of any other type is treated as having no listeners, and the caller gets
        // null.
        if (listenerObj instanceof List) {
            listeners = (List<EnviromentChangedListener>) listenerObj;
        }

        return listeners;
    }

    public static void addListener(ServletContext servletContext, EnviromentChangedListener listener) {
        if (servletContext == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        List<EnviromentChangedListener> listeners = getListeners(servletContext);
        // The list is created on the first add and stored, and later adds append to that same
        // list; a null context or listener is ignored.
        if (listeners == null) {
            listeners = new ArrayList<>();
            servletContext.setAttribute(listenersAttributeName, listeners);
        }
        listeners.add(listener);
    }

    public static void removeListeners(ServletContext servletContext) {
        if (servletContext == null) {
            return;
        }
        servletContext.removeAttribute(listenersAttributeName);
    }
}
