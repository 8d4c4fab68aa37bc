/*
 * A lazily built singleton that loads every IExecutePlugin found through SPI once, when it is
 * first created. Each call to getExecutePlugins returns new instances of those plugin classes, so
 * the loaded objects serve only as class templates and callers never share plugin state.
 */
package com.torrerio.sps.core.executor.extension;

import cn.hutool.core.util.ReflectUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.SPIUtils;

import java.util.ArrayList;
import java.util.List;

public class ExecutePluginManager {
    private final List<IExecutePlugin> plugins = new ArrayList<IExecutePlugin>();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile ExecutePluginManager instance;

    private ExecutePluginManager() {
        loadPlugins();
    }

    private void loadPlugins() {
        try {
            // A failure while loading is logged rather than thrown, so the manager is still
            // created.
            SPIUtils.foreachRemaining(IExecutePlugin.class, plugins::add);
        } catch (Exception e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
    }


    public List<IExecutePlugin> getExecutePlugins() {
        List<IExecutePlugin> executePlugins = new ArrayList<>();
        for (IExecutePlugin plugin : plugins) {
            // Each plugin class needs a no-argument constructor, because a fresh instance is made
            // on every call.
            executePlugins.add(ReflectUtil.newInstance(plugin.getClass()));
        }
        return executePlugins;
    }

    public static ExecutePluginManager getInstance() {
        if (instance == null) {
            synchronized (ExecutePluginManager.class) {
                if (instance == null) {
                    instance = new ExecutePluginManager();
                }
            }
        }
        return instance;
    }
}
