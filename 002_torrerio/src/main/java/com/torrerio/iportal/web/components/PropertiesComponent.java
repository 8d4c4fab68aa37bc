/*
 * Declares a configuration store in which each kind of setting gets a getter and an updater.
 * Callers read and write all settings through this one contract. Most settings are passed as raw
 * String content. OIDC, GPA and shared-storage settings come back from their getters as typed
 * objects, and the image server pool uses DataSourceConnectionPoolInfo in both directions. Every
 * update and delete method returns a boolean. Some settings are keyed by an id or a setting name
 * passed alongside the content.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.oidc.commontypes.OIDCConfig;
import com.torrerio.iportal.web.commontypes.GPAConfig;
import com.torrerio.iportal.web.commontypes.SharedStorageConfig;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

public interface PropertiesComponent {
    /**
     * This is the only updater here that takes a typed object instead of String content, so an
     * OIDCConfig read from getOIDCConfig can be changed and passed straight back.
     */
    boolean updateOIDCConfig(OIDCConfig oidcConfig);

    OIDCConfig getOIDCConfig();

    /**
     * Takes the setting as String content, whereas getGPAConfig returns it as a GPAConfig object.
     * updateSharedStorageConfig and getSharedStorageConfig follow the same String-in, typed-out
     * shape.
     */
    boolean updateGPAConfig(String content);

    GPAConfig getGPAConfig();

    boolean updateSharedStorageConfig(String content);

    SharedStorageConfig getSharedStorageConfig();

    boolean updateMapViewerConfig(String content);

    String getMapViewerConfig();

    boolean updateInsightsConfig(String content);

    String getInsightsConfig();

    String getMapDashboardConfig();

    boolean updateMapDashboardConfig(String content);

    /**
     * Layer info is stored per String id. This method, getLayerInfo and
     * deleteMapDashboardLayerInfo all take that id, which keeps layer info apart from the whole
     * dashboard config handled by the two methods above.
     */
    boolean updateMapDashboardLayerInfo(String id, String content);

    String getLayerInfo(String id);

    boolean deleteMapDashboardLayerInfo(String id);

    boolean updateMapStylerConfig(String content);

    String getMapStylerConfig();

    String getThemeSetting();

    String getThemes(String id);

    boolean updateThemes(String id, String content);

    boolean updateThemeSetting(String content);

    /**
     * The setting argument names which entry getCommonSetting reads and updateCommonSetting
     * writes. getWebPageConfig and updateWebPageConfig use the same setting-name pattern.
     */
    String getCommonSetting(String setting);

    boolean updateCommonSetting(String setting, String content);

    /**
     * Takes no argument, so the value recorded is decided by the implementation rather than the
     * caller. The getter returns it as a boxed Long.
     */
    boolean updateThirdPartyServiceCatalogLastSyncTime();

    Long getThirdPartyServiceCatalogLastSyncTime();

    String getWebPageConfig(String setting);

    boolean updateWebPageConfig(String setting, String content);

    boolean syncUpdateJsonWebTokenSetting(String content);

    String getJsonWebTokenSettingContent();

    boolean syncUpdateTokenKey(String content);

    String getTokenKey();

    boolean updateMapStudioConfig(String content);
	
    String getMapStudioConfig();

    boolean updateServicePreviewConfig(String content);
	
    String getServicePreviewConfig();

    boolean updateAppCommonConfig(String content);

    String getAppCommonConfig();

    boolean updateDatavizConfig(String datavizConfig);

    String getDatavizConfig();

    boolean updateInsightsConfigV2(String content);
    
    String getInsightsConfigV2();
    boolean updateCustomResourceApplyReasonSchema(String content);
    String getCustomResourceApplyReasonSchema();

    boolean update3DDesignerConfig(String config);
    String get3DDesignerConfig();

    DataSourceConnectionPoolInfo getImageServerPGInfo();
    /**
     * Writes the same DataSourceConnectionPoolInfo type that getImageServerPGInfo returns, so a
     * value read there can be changed and passed back here.
     */
    boolean updatemageServerPGInfo(DataSourceConnectionPoolInfo poolInfo);

    boolean updateImageProcessingConfig(String content);
}
