/*
 * Keeps one shared holder of the portal settings and forwards setting updates to a
 * ServerConfiguration. getInstance lazily creates the shared instance, and setServerConfiguration
 * must run on it before the other methods. That call stores the configuration and, while nothing
 * is cached yet, caches the configuration's current IportalSetting as the source of defaults. The
 * deprecated updateIportalSetting refreshes that cache, copies each section left null in the
 * incoming settings from it, and writes the result back through the configuration. The other
 * update methods pass their argument straight to the configuration, and the timeout getters read
 * nested request settings with fixed fallbacks.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.config.AppCenterConfig;
import com.torrerio.server.config.CustomDirectorySetting;
import com.torrerio.server.config.IportalDefaultInternetBuildinMapSetting;
import com.torrerio.server.config.IportalDefaultLocalBuildinMapSetting;
import com.torrerio.server.config.IportalDepartmentSetting;
import com.torrerio.server.config.IportalEmailNotifierSetting;
import com.torrerio.server.config.IportalMapsSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.RegisterSetting;
import com.torrerio.server.config.ServerConfiguration;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * iportal 设置管理器。
 */
public class IportalSettingManager {

    /**
     * Target of all reads and writes; it stays null until setServerConfiguration runs, and until
     * then the update methods throw a NullPointerException when they dereference it.
     */
    private ServerConfiguration serverConfiguration;

    /**
     * Settings whose sections act as defaults in the fill methods; set by setServerConfiguration
     * only while still null, and reloaded by updateIportalSetting.
     */
    private IportalSetting iportalSetting;

    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private volatile static IportalSettingManager instance;

    public static final String KEY_CLASS = "class";

    /**
     * Double-checked lazy creation: the unlocked read returns at once when the instance exists,
     * and the second check under the class lock stops two threads from each creating one. A newly
     * created instance has no configuration until setServerConfiguration is called on it.
     */
    public static IportalSettingManager getInstance() {
        if (null != instance) {
            return instance;
        }

        synchronized (IportalSettingManager.class) {
            if (null == instance) {
                instance = new IportalSettingManager();
            }
            return instance;
        }
    }

    /**
     * Takes the same class lock as getInstance, so a replacement cannot interleave with a lazy
     * creation.
     */
    public static void setInstance(IportalSettingManager iportalSettingManager) {
        synchronized (IportalSettingManager.class) {
            instance = iportalSettingManager;
        }
    }

    /**
     * Only the first non-null settings are cached; later calls switch the configuration but keep
     * the cached defaults. A null argument throws a NullPointerException while nothing is cached.
     */
    public void setServerConfiguration(ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
        if (null == this.iportalSetting) {
            this.iportalSetting = this.serverConfiguration.getIportalSetting();
        }
    }

    @Deprecated
    public boolean updateIportalSetting(IportalSetting iportalSetting) {
        // Throws IllegalStateException unless both the configuration and the cached settings are
        // present.
        this.checkInitialized();
        // Reloads the cache first, so missing sections are filled from what the configuration
        // holds now and not from the snapshot taken at setup.
        this.iportalSetting = this.serverConfiguration.getIportalSetting();
        // The fill methods mutate and return the same object, so the cache now refers to the
        // incoming settings, and the argument written below already carries the filled sections.
        this.iportalSetting = fillMissingSettings(iportalSetting);
        this.serverConfiguration.updateIportalSetting(iportalSetting);
        // Always reports true; a failure shows up only as an exception.
        return true;
    }

    /**
     * Returns what the configuration gives now rather than the cached settings; the cache only has
     * to be non-null for the check to pass.
     */
    public IportalSetting getIportalSetting() {
        this.checkInitialized();
        return this.serverConfiguration.getIportalSetting();
    }

    /**
     * Guard for the public reads and the legacy update; the two messages differ, so the exception
     * shows which part is unset.
     */
    private void checkInitialized() {
        if (null == this.serverConfiguration) {
            throw new IllegalStateException("serverConfigs is empty");
        }

        if (null == this.iportalSetting) {
            throw new IllegalStateException("iportalSetting is empty");
        }
    }

    /**
     * Each filler touches its own fields, so the order of calls does not change the result; if one
     * throws partway, the sections before it stay filled.
     */
    @Deprecated
    private IportalSetting fillMissingSettings(IportalSetting iportalSetting) {
        this.fillDataSourceConnectionPoolInfo(iportalSetting);
        this.fillUploadSetting(iportalSetting);

        this.fillDefaultLocalBuildinMapSetting(iportalSetting);

        this.fillServiceCheckSetting(iportalSetting);

        this.fillServiceAuditSetting(iportalSetting);

        this.fillRegisterSetting(iportalSetting);

        this.fillShareSetting(iportalSetting);

        this.fillThumbnailSetting(iportalSetting);

        this.fillMapViewerSetting(iportalSetting);

        this.fillMapsSetting(iportalSetting);

        this.fillServiceProxy(iportalSetting);

        this.fillCustomDirectorySetting(iportalSetting);
        this.fillDefaultInternetBuildinMapSetting(iportalSetting);
        this.fillHttpHeaderSetting(iportalSetting);
        this.fillPortalCustomSetting(iportalSetting);
        this.fillDepartmentSetting(iportalSetting);
        this.fillMapApps(iportalSetting);
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillDepartmentSetting(IportalSetting iportalSetting) {
        // Whole-section fallback used by most fillers: a null section takes the cached section by
        // reference, so both settings then share that object. A non-null section is kept as sent,
        // even if some of its fields are null.
        if (null == iportalSetting.departmentSetting) {
            iportalSetting.departmentSetting = this.iportalSetting.departmentSetting;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillPortalCustomSetting(IportalSetting iportalSetting) {
        if (null == iportalSetting.portalCustomSetting) {
            iportalSetting.portalCustomSetting = this.iportalSetting.portalCustomSetting;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillUploadSetting(IportalSetting iportalSetting) {
        if (null == iportalSetting.uploadSetting) {
            iportalSetting.uploadSetting = this.iportalSetting.uploadSetting;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillServiceAuditSetting(IportalSetting iportalSetting) {
        if (null == iportalSetting.serviceAuditSetting) {
            iportalSetting.serviceAuditSetting = this.iportalSetting.serviceAuditSetting;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillRegisterSetting(IportalSetting iportalSetting) {
        if (null == iportalSetting.registerSetting) {
            iportalSetting.registerSetting = this.iportalSetting.registerSetting;
        }
        return iportalSetting;
    }

    /**
     * 为当前的setting填充默认信息
     *
     * @param iportalSetting 要填充的setting
     * @return 填充后的setting
     */
    @Deprecated
    private IportalSetting fillCustomDirectorySetting(IportalSetting iportalSetting) {
        // A null incoming section now shares the cached object, so the merge below then merges
        // that string with itself.
        if (null == iportalSetting.customDirectorySetting) {
            iportalSetting.customDirectorySetting = this.iportalSetting.customDirectorySetting;
        }
        // A missing allowCustomDirectory string takes the cached one, so the merge has a string on
        // both sides.
        if (null == iportalSetting.customDirectorySetting.allowCustomDirectory) {
            iportalSetting.customDirectorySetting.allowCustomDirectory = this.iportalSetting.customDirectorySetting.allowCustomDirectory;
        }
        // Both strings become maps through ListTool.buildMap. The cached map supplies the
        // defaults, and every key of the incoming map overwrites it: cached keys a and b with
        // incoming key b yield the cached a and the incoming b.
        Map<String, Object> fillMap = ListTool.buildMap(iportalSetting.customDirectorySetting.allowCustomDirectory);
        Map<String, Object> defaultMap = ListTool.buildMap(this.iportalSetting.customDirectorySetting.allowCustomDirectory);
        for (Map.Entry<String, Object> entry : fillMap.entrySet()) {
            defaultMap.put(entry.getKey(), entry.getValue());
        }
        // Written back as a JSON string through fastjson, so the field keeps its string form while
        // holding the merged keys.
        iportalSetting.customDirectorySetting.allowCustomDirectory = JSONObject.toJSONString(defaultMap);
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillDefaultInternetBuildinMapSetting(IportalSetting iportalSetting) {
        // Same two-step fallback and key merge as fillCustomDirectorySetting, applied to the
        // defaultInternetMap string.
        if (null == iportalSetting.defaultInternetBuildinMapSetting) {
            iportalSetting.defaultInternetBuildinMapSetting = this.iportalSetting.defaultInternetBuildinMapSetting;
        }
        if (null == iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap) {
            iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap = this.iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap;
        }
        Map<String, Object> fillMap = ListTool.buildMap(iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap);
        Map<String, Object> defaultMap = ListTool.buildMap(this.iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap);
        for (Map.Entry<String, Object> entry : fillMap.entrySet()) {
            defaultMap.put(entry.getKey(), entry.getValue());
        }
        iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap = JSONObject.toJSONString(defaultMap);
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillShareSetting(IportalSetting iportalSetting) {
        if (iportalSetting.shareSetting == null) {
            iportalSetting.shareSetting = this.iportalSetting.shareSetting;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillThumbnailSetting(IportalSetting iportalSetting) {
        if (iportalSetting.thumbnailSetting == null) {
            iportalSetting.thumbnailSetting = this.iportalSetting.thumbnailSetting;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillMapViewerSetting(IportalSetting iportalSetting) {
        if (iportalSetting.mapViewerSetting == null) {
            iportalSetting.mapViewerSetting = this.iportalSetting.mapViewerSetting;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillServiceCheckSetting(IportalSetting iportalSetting) {
        // Fills at two levels: a null section takes the cached one whole; otherwise only the
        // interval fields that are null take the cached values, so a partly filled section keeps
        // the values it was sent.
        if (null == iportalSetting.serviceCheckSetting) {
            iportalSetting.serviceCheckSetting = this.iportalSetting.serviceCheckSetting;
        } else {
            if (null == iportalSetting.serviceCheckSetting.batchCheckInterval) {
                iportalSetting.serviceCheckSetting.batchCheckInterval = this.iportalSetting.serviceCheckSetting.batchCheckInterval;
            }
            if (null == iportalSetting.serviceCheckSetting.singleCheckInterval) {
                iportalSetting.serviceCheckSetting.singleCheckInterval = this.iportalSetting.serviceCheckSetting.singleCheckInterval;
            }
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillDefaultLocalBuildinMapSetting(IportalSetting iportalSetting) {
        // A null section takes the cached one whole; otherwise entries and their style maps are
        // filled one index at a time.
        if (null == iportalSetting.defaultLocalBuildinMapSetting) {
            iportalSetting.defaultLocalBuildinMapSetting = this.iportalSetting.defaultLocalBuildinMapSetting;
        } else {
            // Entries are matched to the cached settings by array index. An incoming entry with no
            // non-null cached entry at the same index is left as it is.
            for (int i = 0; i < iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos.length; i++) {
                // The cached array is read on each pass; a null or shorter cached array makes the
                // loop skip the indexes it cannot match.
                Object[] cachedInfos = this.iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos;
                if (null == cachedInfos || i >= cachedInfos.length || null == cachedInfos[i]) {
                    continue;
                }
                if (null == iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i]) {
                    // A null incoming entry takes the cached entry object itself, so the style-map
                    // step below then compares that object with itself.
                    iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i] = this.iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i];
                }
                // With no style maps, the entry takes the cached array whole. Otherwise each null
                // slot j takes cached slot j if the cached array reaches that far, and slots
                // beyond it stay null: incoming [x, null, null] against cached [p, q] becomes [x,
                // q, null].
                if (null == iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps) {
                    iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps = this.iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps;
                } else {
                    Object[] cachedStyleMaps = this.iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps;
                    for (int j = 0; j < iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps.length; j++) {
                        if (null == iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j]
                                && null != cachedStyleMaps && j < cachedStyleMaps.length) {
                            iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j] = this.iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j];
                        }
                    }
                }
            }
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillDataSourceConnectionPoolInfo(IportalSetting iportalSetting) {
        // Connection-pool info follows the whole-section fallback described at
        // fillDepartmentSetting; the map, proxy, header and map-app fillers below do the same.
        if (null == iportalSetting.dataSourceConnectionPoolInfo) {
            iportalSetting.dataSourceConnectionPoolInfo = this.iportalSetting.dataSourceConnectionPoolInfo;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillMapsSetting(IportalSetting iportalSetting) {
        if (null == iportalSetting.mapsSetting) {
            iportalSetting.mapsSetting = this.iportalSetting.mapsSetting;
        }
        return iportalSetting;
    }

    @Deprecated
    private IportalSetting fillServiceProxy(IportalSetting iportalSetting) {
        if (null == iportalSetting.serviceProxy) {
            iportalSetting.serviceProxy = this.iportalSetting.serviceProxy;
        }
        return iportalSetting;
    }

    /**
     * 为当前的setting填充默认信息
     */
    @Deprecated
    private IportalSetting fillHttpHeaderSetting(IportalSetting iportalSetting) {
        if (null == iportalSetting.httpHeaderSetting) {
            iportalSetting.httpHeaderSetting = this.iportalSetting.httpHeaderSetting;
        }
        return iportalSetting;
    }

    /**
     * 为当前的setting填充默认信息
     */
    @Deprecated
    private IportalSetting fillMapApps(IportalSetting iportalSetting) {
        if (null == iportalSetting.mapApps) {
            iportalSetting.mapApps = this.iportalSetting.mapApps;
        }
        return iportalSetting;
    }

    /**
     * Unlike updateIportalSetting, these update methods skip checkInitialized and hand the section
     * straight to the configuration, so the cached defaults are left as they were.
     */
    public void updateCustomDirectorySetting(CustomDirectorySetting customDirectorySetting) {
        this.serverConfiguration.updateCustomDirectorySetting(customDirectorySetting);
    }

    public void updateRegisterSetting(RegisterSetting registerSetting) {
        this.serverConfiguration.updateRegisterSetting(registerSetting);
    }

    public void updateDefaultInternetBuildinMap(IportalDefaultInternetBuildinMapSetting internetBuildinMapSetting) {
        this.serverConfiguration.updateDefaultInternetBuildinMap(internetBuildinMapSetting);
    }

    public void updateDepartmentSetting(IportalDepartmentSetting departmentSetting) {
        this.serverConfiguration.updateDepartmentSetting(departmentSetting);
    }


    public void updateDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting localBuildinMapSetting) {
        this.serverConfiguration.updateDefaultLocalBuildinMapSetting(localBuildinMapSetting);
    }

    public void updateMapsSetting(IportalMapsSetting mapsSetting) {
        this.serverConfiguration.updateMapsSetting(mapsSetting);
    }

    public void updateIportalEmailNotifierSetting(IportalEmailNotifierSetting emailNotifierSetting) {
        this.serverConfiguration.updateIportalEmailNotifierSetting(emailNotifierSetting);
    }

    public void updateAppCenterCheckSetting(AppCenterConfig appCenterConfig) {
        // Writes three fields under the appCenterConfig parent one at a time, each with the class
        // of its value; the two Boolean flags pass through unchanged.
        this.serverConfiguration.updateSetting(new String[]{"appCenterConfig"}, appCenterConfig.enableAudit, "enableAudit", null, new Class[]{Boolean.class}, null);
        this.serverConfiguration.updateSetting(new String[]{"appCenterConfig"}, appCenterConfig.auditAllAttributes, "auditAllAttributes", null,
                new Class[]{Boolean.class}, null);
        // The audited attributes are stored as one comma-joined string: ["a","b"] becomes "a,b",
        // and a null or empty array becomes an empty string.
        String auditAttributes = ArrayUtils.isEmpty(appCenterConfig.auditedAttributes) ? "" : StringUtils.join(appCenterConfig.auditedAttributes, ",");
        this.serverConfiguration.updateSetting(new String[]{"appCenterConfig"}, auditAttributes, "auditedAttributes", null,
                new Class[]{String.class}, null);
    }

    /**
     * Generic setters that pass the target object, its name and the optional aliases, class
     * aliases, parent path and array map unchanged to the configuration's matching overload.
     */
    public void updateSetting(Object targetObj, String targetName) {
        this.serverConfiguration.updateSetting(targetObj, targetName);
    }

    public void updateSetting(Object targetObj, String targetName, String[] aliases, Class[] clsAliases) {
        this.serverConfiguration.updateSetting(targetObj, targetName, aliases, clsAliases);
    }

    /**
     * Parent-path form, the one updateAppCenterCheckSetting uses with the single parent
     * appCenterConfig.
     */
    public void updateSetting(String[] parents, Object targetObj, String targetName, String[] aliases,
                              Class[] clsAliases, Map<String, String> arrayMap) {
        this.serverConfiguration.updateSetting(parents, targetObj, targetName, aliases, clsAliases, arrayMap);
    }

    /**
     * Falls back to 5000 when the settings, innerRequestConfig or defaultRequestConfig is null;
     * with no configuration set, getIportalSetting still throws IllegalStateException first.
     */
    public int getInnerRequestConfigDefaultConnectTimeout() {
        IportalSetting iportalSetting = this.getIportalSetting();
        int result = 5000;
        if (null != iportalSetting
                && null != iportalSetting.innerRequestConfig
                && null != iportalSetting.innerRequestConfig.defaultRequestConfig) {
            result = iportalSetting.innerRequestConfig.defaultRequestConfig.connectTimeout;
        }
        return result;
    }

    /**
     * Same lookup for hostedServerRequestConfig, with 10000 as the fallback; the search and data
     * science getters below also fall back to 10000.
     */
    public int getInnerRequestConfigHostedServerConnectTimeout() {
        IportalSetting iportalSetting = this.getIportalSetting();
        int result = 10000;
        if (null != iportalSetting
                && null != iportalSetting.innerRequestConfig
                && null != iportalSetting.innerRequestConfig.hostedServerRequestConfig) {
            result = iportalSetting.innerRequestConfig.hostedServerRequestConfig.connectTimeout;
        }
        return result;
    }

    public int getInnerRequestConfigSearchConnectTimeout() {
        IportalSetting iportalSetting = this.getIportalSetting();
        int result = 10000;
        if (null != iportalSetting
                && null != iportalSetting.innerRequestConfig
                && null != iportalSetting.innerRequestConfig.searchRequestConfig) {
            result = iportalSetting.innerRequestConfig.searchRequestConfig.connectTimeout;
        }
        return result;
    }

    public int getInnerRequestConfigDataScienceConnectTimeout() {
        IportalSetting iportalSetting = this.getIportalSetting();
        int result = 10000;
        if (null != iportalSetting
                && null != iportalSetting.innerRequestConfig
                && null != iportalSetting.innerRequestConfig.dataScienceRequestConfig) {
            result = iportalSetting.innerRequestConfig.dataScienceRequestConfig.connectTimeout;
        }
        return result;
    }

    public int getInnerRequestConfigDatacatalogConnectTimeout () {
        IportalSetting iportalSetting = this.getIportalSetting();
        // Largest fallback of the timeout getters, used when datacatalogRequestConfig or a parent
        // of it is null.
        int result = 180000;
        if (null != iportalSetting
                && null != iportalSetting.innerRequestConfig
                && null != iportalSetting.innerRequestConfig.datacatalogRequestConfig) {
            result = iportalSetting.innerRequestConfig.datacatalogRequestConfig.connectTimeout;
        }
        return result;
    }
}
