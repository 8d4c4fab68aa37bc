package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.ExtendPluginInfo;

import java.util.List;

/**
 * 加载扩展插件：读取类路径上 META-INF/extensions/services/rest 下的插件描述文件，找出与已加载组件匹配的插件。
 */
public final class ExtendedPluginLoader {
    /** Folder on the class path that holds one properties file per plugin. */
    public static final String PLUGIN_PATH = "META-INF/extensions/services/rest";

    private ExtendedPluginLoader() {
    }

    /**
     * The plugins whose component interface one of the components implements; empty when there
     * are no components or no plugin descriptions.
     */
    public static List<ExtendPluginInfo> loadPlugins(List components) {
        List<ExtendPluginInfo> pluginInfos = ExtendedPluginLoaderUtils.getExtendPluginInfoByPath(PLUGIN_PATH);
        return ExtendedPluginLoaderUtils.loadPlugins(components, pluginInfos);
    }
}
