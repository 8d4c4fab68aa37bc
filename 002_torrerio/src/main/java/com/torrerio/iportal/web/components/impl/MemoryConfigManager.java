/*
 * Keeps front-end component settings in process memory behind a replaceable singleton. Most
 * entries are strings stored and returned unchanged. The map viewer config is parsed as JSON and
 * extended with server flags, and the content tab list is copied and scanned to derive whether the
 * personal message tab shows. Map dashboard layer information lives in a ConcurrentHashMap keyed
 * by layer id. Only getInstance and setInstance are synchronized; the instance setters do no
 * locking of their own, and getContentTabsConfig needs setContentTabsConfig to have run first
 * because it copies the stored list.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ImageProcessingConfig;
import com.torrerio.iportal.web.commontypes.MyContentTab;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.security.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The constructor is private, so any instance handed to setInstance can only have been created
 * inside this class.
 */
public class MemoryConfigManager {

    /**
     * Created eagerly when the class loads, so getInstance returns a usable object before any
     * setInstance call.
     */
    private static MemoryConfigManager instance = new MemoryConfigManager();
    /**
     * 地图查看器组件配置参数
     */
    private String mapViewerConfig = null;
    /**
     * 标签页面配置参数
     */
    private List<MyContentTab> contentTabsConfig = null;
    /**
     * 智能分析组件配置参数
     */
    private String insightsConfig = null;
    /**
     * 智能分析组件配置参数V2
     */
    private String insightsConfigV2 = null;
    /**
     * MapDashboard组件配置参数
     */
    private String mapDashboardConfig = null;

    /**
     * MapDashboard 图层信息存储（key：图层id； value:图层的信息）
     */
    private Map<String, String> mapDashboardLayerInfos = new ConcurrentHashMap<>();
    /**
     * 我的消息是否显示配置参数
     */
    private boolean myMessageVisible = true;

    /**
     * 可视化大屏
     */
    private String datavizConfig = null;

    /**
     * 地图设计器
     */
    private String mapStudioConfig = null;

    /**
     * app 通用配置
     */
    private String appCommonConfig = null;

    /**
     * 服务预览配置
     * */
    private String servicePreviewConfig = null;

    /**
     * 3D设计器
     * */
    private String app3DDesignerConfig ;

    public String getApp3DDesignerConfig() {
        return app3DDesignerConfig;
    }

    public void setApp3DDesignerConfig(String app3DDesignerConfig) {
        this.app3DDesignerConfig = app3DDesignerConfig;
    }

    /**
     *  影像处理配置参数
     * */
    private ImageProcessingConfig imageProcessingConfig ;

    public ImageProcessingConfig getImageProcessingConfig() {
        return imageProcessingConfig;
    }

    public void setImageProcessingConfig(ImageProcessingConfig imageProcessingConfig) {
        this.imageProcessingConfig = imageProcessingConfig;
    }

    /**
     * Private, so callers share the one instance from getInstance instead of creating their own.
     */
    private MemoryConfigManager() {
    }

    /**
     * 获取 MapDashboard 组件配置参数
     */
    public String getMapDashboardConfig() {
        return mapDashboardConfig;
    }

    /**
     * 将 MapDashboard 组件配置参数保存在内存
     */
    public void setMapDashboardConfig(String mapDashboardConfig) {
        this.mapDashboardConfig = mapDashboardConfig;
    }

    /**
     * 获取图层的信息。
     */
    public String getMapDashboardLayerInfo(String layerId) {


        // Blank ids return null before the lookup. ConcurrentHashMap does not accept a null key.
        if (StringUtils.isBlank(layerId)) {
            return null;
        }

        return mapDashboardLayerInfos.get(layerId);
    }

    /**
     * 将图层的信息添加到内存中。
     */
    public boolean addMapDashboardLayerInfo(String layerId, String layerInfo) {
        // Blank ids or blank info are refused with false, which also keeps nulls out of the
        // ConcurrentHashMap. An existing entry for the same id is overwritten.
        if (StringUtils.isBlank(layerId) || StringUtils.isBlank(layerInfo)) {
            return false;
        }
        mapDashboardLayerInfos.put(layerId, layerInfo);

        return true;
    }

    /**
     * 内存中移除指定的图层信息。
     */
    public boolean removeMapDashboardLayerInfo(String layerId) {

        if (StringUtils.isBlank(layerId)) {
            return false;
        }
        // Returns true for any non-blank id, whether or not an entry was present.
        mapDashboardLayerInfos.remove(layerId);

        return true;
    }

    /**
     * 获取当前配置实例
     *
     * @return
     */
    public static synchronized MemoryConfigManager getInstance() {
        return instance;
    }

    /**
     * 设置配置实例
     */
    public static synchronized void setInstance(MemoryConfigManager newInstance) {
        // Replaces the shared instance. Callers that kept an earlier getInstance result go on
        // using the old object.
        instance = newInstance;
    }

    /**
     * 设置地图查看器组件配置参数
     *
     * @param newConfig
     */
    public void setMapViewerConfig(String newConfig) {
        //如果地图查看器配置为空，设置默认值{}
        String config = newConfig;
        // Null, empty or whitespace-only input becomes an empty JSON object, so the parse below
        // always has text to read.
        if (StringUtils.isBlank(config)) {
            config = "{}";
        }

        // 加入是否为在线云部署的标识
        JSONObject configJsonObject = JSON.parseObject(config);
        IportalSettingManager iportalSettingManager = IportalSettingManager.getInstance();
        // Either the setting manager or its setting may be absent. In that case the online flag is
        // computed from null and shareSetting is stored as null.
        IportalSetting iportalSetting = iportalSettingManager != null ? iportalSettingManager.getIportalSetting() : null;
        configJsonObject.put("isSuperMapOL", SupermapOnlineUtil.isSuperMapOL(iportalSetting));

        // 单独增加 CAS 是否可用配置
        configJsonObject.put("casEnable", ShiroUtil.isCasRealmEnabled());
        // These three put calls overwrite any same-named keys in the incoming config, so the
        // stored values come from the server, not the caller.
        configJsonObject.put("shareSetting", iportalSetting != null?JSON.toJSON(iportalSetting.shareSetting):null);

        // The enriched string is cached. The getter returns it as is and does not reread settings,
        // so later setting changes need another set call.
        this.mapViewerConfig = configJsonObject.toString();
    }

    /**
     * 获取地图查看器组件配置参数
     *
     * @return
     */
    public String getMapViewerConfig() {
        return this.mapViewerConfig;
    }


    /**
     * 设置标签栏配置参数
     *
     * @param newConfig
     */
    public void setContentTabsConfig(List<MyContentTab> newConfig) {
        // Copies the list so later changes by the caller do not alter the stored tabs, then
        // recomputes the message flag from them. A null list throws from the ArrayList
        // constructor.
        this.contentTabsConfig = new ArrayList<>(newConfig);
        this.myMessageVisible = this.isMessageTabVisible();
    }

    /**
     * 获取标签栏配置参数
     *
     * @return
     */
    public List<MyContentTab> getContentTabsConfig() {
        // Returns a copy, so callers cannot modify the stored tabs through it.
        return new ArrayList<>(this.contentTabsConfig);
    }

    public boolean getIsMyMessageVisible() {
        return this.myMessageVisible;
    }

    /**
     * Example: a personalInfo tab whose subTabs hold a message tab with visible false gives false.
     * A hidden message tab under any other title, or an empty or null tab list, gives true.
     */
    private boolean isMessageTabVisible() {
        List<MyContentTab> tabs = this.contentTabsConfig;
        if (CollectionUtils.isEmpty(tabs)) {
            return true;
        }

        //如果任意子页签中有'我的消息'且为不显示的标签，则个人信息中的我的消息都不显示
        for (MyContentTab contentTab : tabs) {
            // Only top-level tabs titled personalInfo are inspected.
            if (!StringUtils.equals("personalInfo", contentTab.title)) {
                continue;
            }

            // A personalInfo tab with a null or empty subTabs array cannot hide messages, so it is
            // skipped.
            if ( contentTab.subTabs == null || contentTab.subTabs.length <= 0) {
                continue;
            }

            for (MyContentTab subTab : contentTab.subTabs) {
                if (StringUtils.equals("message", subTab.title) && !subTab.visible) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取智能分析组件参数
     */
    public String getInsightsConfig() {
        return insightsConfig;
    }

    /**
     * 保存智能分析组件参数
     */
    public void setInsightsConfig(String insightsConfig) {
        this.insightsConfig = insightsConfig;
    }

    public String getInsightsConfigV2() {
        return insightsConfigV2;
    }

    public void setInsightsConfigV2(String insightsConfigV2) {
        this.insightsConfigV2 = insightsConfigV2;
    }

    public String getDatavizConfig() {
        return datavizConfig;
    }

    public void setDatavizConfig(String datavizConfig) {
        this.datavizConfig = datavizConfig;
    }

    public String getAppCommonConfig() {
        return appCommonConfig;
    }

    public void setAppCommonConfig(String appCommonConfig) {
        this.appCommonConfig = appCommonConfig;
    }

    public String getMapStudioConfig() {
        return mapStudioConfig;
    }

    public String getServicePreviewConfig() {
        return servicePreviewConfig;
    }

    public void setMapStudioConfig(String mapStudioConfig) {
        this.mapStudioConfig = mapStudioConfig;
    }

    public void setServicePreviewConfig(String servicePreviewConfig) {
        this.servicePreviewConfig = servicePreviewConfig;
    }
}
