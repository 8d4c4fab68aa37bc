/*
 * Keeps the portal's settings as named string values in one key-value property store, reached
 * through PropertiesDao, and offers typed or raw get and update pairs for each setting. Most
 * updates go through saveProperty, a synchronized upsert that refuses blank keys or values. The
 * OIDC client secrets, the image-service datasource credentials and the 3D designer iServer
 * password are encrypted or decrypted with StringEncryptionUtil on their way into or out of the
 * store. The OIDC config is also held in an in-memory cache. The map viewer and insights configs
 * are saved together under a lock, so that their Tianditu and Google Maps keys stay in step.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.commontypes.ConfidentialClientInfo;
import com.torrerio.iportal.oidc.commontypes.OIDCConfig;
import com.torrerio.iportal.web.commontypes.GPAConfig;
import com.torrerio.iportal.web.commontypes.SharedStorageConfig;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("propertiesComponent")
public class PropertiesComponentImpl implements PropertiesComponent {
    /**
     * Supplies localized messages both for the logger and for the HttpException raised by
     * checkTiandituKey.
     */
    private static final TypedResourceManager<IPortalResource> resourceManager =
            new TypedResourceManager<>(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(PropertiesComponentImpl.class);

    /**
     * JSON field names shared by checkTiandituKey, saveConfigWithKeyCheck and
     * addInternetMapsKeyToConfig.
     */
    private static final String tiandituKeyProperty = "tiandituKey";
    private static final String googleMapsKeyProperty = "googleMapsAPIKey";

    /**
     * 自定义申请理由配置
     */
    private static final String customResourceApplyReasonSchemaProperty = "CustomResourceApplyReasonSchema";

    /**
     * Null means either nothing is loaded yet or the stored value was blank, so getOIDCConfig then
     * reads the store again. Once set, it is returned without another store read until
     * updateOIDCConfig replaces it.
     */
    private OIDCConfig oidcConfigCache = null;

    /**
     * 锁，用于保证线程安全
     */
    private Lock configLock = new ReentrantLock();

    /**
     * Only this DAO touches the store: every read, existence check, insert, update and delete.
     */
    @Autowired
    private PropertiesDao propertiesDao;


    @Override
    public boolean updateOIDCConfig(OIDCConfig oidcConfig) {
        // Only the copies are changed, so the caller's objects keep their plaintext secrets. Only
        // confidential clients get their clientSecret encrypted, and each keeps its subtype in the
        // copy.
        OIDCConfig oidcConfigCopy = new OIDCConfig(oidcConfig);
        oidcConfigCopy.clients = oidcConfig.clients
                .stream()
                .map(clientInfo -> {
                    ClientInfo copy;
                    if (clientInfo instanceof ConfidentialClientInfo) {
                        ConfidentialClientInfo confidentialClientInfo = new ConfidentialClientInfo((ConfidentialClientInfo) clientInfo);
                        confidentialClientInfo.clientSecret = StringEncryptionUtil.encrypt(confidentialClientInfo.clientSecret);
                        copy = confidentialClientInfo;
                    } else {
                        copy = new ClientInfo(clientInfo);
                    }
                    return copy;
                })
                .collect(Collectors.toList());
        // The cache is set only after a successful save. It holds the caller's own object with
        // plaintext secrets, the same form getOIDCConfig builds when it decrypts.
        boolean result = saveProperty("OIDCConfig", JSON.toJSONString(oidcConfigCopy));
        if (result) {
            this.oidcConfigCache = oidcConfig;
        }
        return result;
    }

    @Override
    public OIDCConfig getOIDCConfig() {
        if (this.oidcConfigCache != null) {
            return this.oidcConfigCache;
        }

        String oidcConfigString = this.propertiesDao.selectProperty("OIDCConfig");
        if (StringUtils.isBlank(oidcConfigString)) {
            this.oidcConfigCache = null;
            return this.oidcConfigCache;
        }

        // The clients array is walked by hand because a client's type is known only from whether
        // its JSON has a clientSecret key. Clients with one become ConfidentialClientInfo with the
        // secret decrypted, and the rest become plain ClientInfo.
        JSONObject jsonObject = JSON.parseObject(oidcConfigString);
        List<ClientInfo> clientInfos = new ArrayList<>();
        JSONArray clients = jsonObject.getJSONArray("clients");
        for (Object client : clients) {
            JSONObject clientJsonObject = (JSONObject) client;
            if (clientJsonObject.containsKey("clientSecret")) {
                ConfidentialClientInfo confidentialClientInfo = clientJsonObject.toJavaObject(ConfidentialClientInfo.class);
                confidentialClientInfo.clientSecret = StringEncryptionUtil.decrypt(confidentialClientInfo.clientSecret);
                clientInfos.add(confidentialClientInfo);
            } else {
                clientInfos.add(clientJsonObject.toJavaObject(ClientInfo.class));
            }
        }

        // The whole string is parsed a second time for the other fields, and then the clients list
        // is replaced with the typed, decrypted list built above.
        OIDCConfig oidcConfig = JSON.parseObject(oidcConfigString, OIDCConfig.class);
        oidcConfig.clients = clientInfos;
        this.oidcConfigCache = oidcConfig;
        return this.oidcConfigCache;
    }

    @Override
    public boolean updateGPAConfig(String config) {
        return saveProperty("gpaConfig", config);
    }

    @Override
    public GPAConfig getGPAConfig() {
        // Returns null when no GPA config is stored. A stored shared-storage config then overrides
        // only sharedDirPathMappings on the parsed result.
        String strGPAConfig = this.propertiesDao.selectProperty("gpaConfig");

        if (StringUtils.isBlank(strGPAConfig)) {
            return null;
        }
        String sharedStorageConfig = this.propertiesDao.selectProperty("sharedStorageConfig");
        GPAConfig gpaConfig = JSON.toJavaObject(JSON.parseObject(strGPAConfig), GPAConfig.class);
        if (!StringUtils.isBlank(sharedStorageConfig)) {
            SharedStorageConfig sharedStorageConfigObj = JSON.parseObject(sharedStorageConfig, SharedStorageConfig.class);
            gpaConfig.sharedDirPathMappings = sharedStorageConfigObj.sharedDirPathMappings;
        }
        return gpaConfig;
    }

    @Override
    public boolean updateSharedStorageConfig(String config) {
        return saveProperty("sharedStorageConfig", config);
    }

    @Override
    public SharedStorageConfig getSharedStorageConfig() {
        String strSharedStorageConfig = this.propertiesDao.selectProperty("sharedStorageConfig");

        if (StringUtils.isBlank(strSharedStorageConfig)) {
            return null;
        }

        return JSON.parseObject(strSharedStorageConfig, SharedStorageConfig.class);
    }

    @Override
    @Transactional
    public boolean updateMapViewerConfig(String config) {
        // Map viewer and insights updates share saveConfigWithKeyCheck, which may also rewrite the
        // other of the two configs.
        return saveConfigWithKeyCheck("mapViewerConfig", config);
    }

    @Override
    public String getMapViewerConfig() {
        return this.propertiesDao.selectProperty("mapViewerConfig");
    }

    @Override
    @Transactional
    public boolean updateInsightsConfig(String config) {
        return saveConfigWithKeyCheck("insightsConfig", config);
    }

    /**
     * Returns false when the lock is not acquired within 5 seconds, when the name is not one of
     * the two map configs, or when the config is blank. checkTiandituKey throws instead of
     * returning false. The lock serializes the read of the other config with its rewrite.
     */
    private boolean saveConfigWithKeyCheck(String configName, String config) {
        try {
            if (configLock.tryLock(5, TimeUnit.SECONDS)) {
                try {
                    List<String> mapKeys = Lists.newArrayList("mapViewerConfig", "insightsConfig");
                    if (!mapKeys.contains(configName)) {
                        return false;
                    }
                    if (StringUtils.isBlank(config)) {
                        return false;
                    }
                    if (!checkTiandituKey(config)) {
                        return false;
                    }

                    // Removing the current name leaves exactly one entry. For example,
                    // "insightsConfig" leaves "mapViewerConfig" as otherKey.
                    mapKeys.remove(configName);
                    String otherKey = mapKeys.get(0);
                    boolean otherKeySave = true;
                    JSONObject jsonObject = (JSONObject) JSON.parse(config);
                    // Runs only when the incoming config has at least one of the two map keys. A
                    // missing key is passed as "", which addInternetMapsKeyToConfig treats as a
                    // removal. So sending only tiandituKey also removes googleMapsAPIKey from the
                    // other config.
                    if (jsonObject.get(tiandituKeyProperty) != null || jsonObject.get(googleMapsKeyProperty) != null) {
                        String configStr = this.propertiesDao.selectProperty(otherKey);// mapViewerConfig 或 insightsConfig
                        otherKeySave = saveProperty(otherKey, addInternetMapsKeyToConfig((jsonObject.get(tiandituKeyProperty) == null) ? "" : jsonObject.get(tiandituKeyProperty).toString(), (jsonObject.get(googleMapsKeyProperty) == null) ? "" : jsonObject.get(googleMapsKeyProperty).toString(), configStr));
                    }
                    // The other config has already been written at this point. The result is true
                    // only when both writes succeeded, or when only this one succeeded and no copy
                    // was needed.
                    return saveProperty(configName, config) && otherKeySave;
                } finally {
                    configLock.unlock();
                }
            }
        } catch (InterruptedException e) {
            // Re-setting the interrupt flag lets callers up the stack still see that the thread
            // was interrupted; the method then falls through to return false.
            logger.debug(e.getMessage(), e);
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
        return false;
    }


    /**
     * 把天地图key和谷歌地图key字段添加到mapViewerConfig或insightsConfig中
     */
    protected String addInternetMapsKeyToConfig(String tianditukey, String googleMapsKey, String config) {
        // A blank stored config starts from an empty object, so the keys can still be written when
        // the other config has never been saved.
        JSONObject mapConfigObj = (JSONObject) JSON.parse(config);
        if (StringUtils.isBlank(config)) {
            mapConfigObj = new JSONObject();
        }
        // Each key is set when it has a value and removed when it does not, so the result mirrors
        // exactly the keys the caller passed in.
        if (StringUtils.isNotBlank(tianditukey)) {
            mapConfigObj.put(tiandituKeyProperty, tianditukey);
        } else {
            mapConfigObj.remove(tiandituKeyProperty);
        }
        if (StringUtils.isNotBlank(googleMapsKey)) {
            mapConfigObj.put(googleMapsKeyProperty, googleMapsKey);
        } else {
            mapConfigObj.remove(googleMapsKeyProperty);
        }
        return mapConfigObj.toJSONString();
    }

    /**
     * 验证天地图key，若无则天地图不可用
     */
    protected boolean checkTiandituKey(String config) {
        // Never returns false: it returns true or throws a 400 HttpException. It throws only when
        // tiandituKey is absent and some buildinMaps entry has an internetMapName containing
        // "TIANDITU". For example, an entry named "TIANDITU_VEC" with no key is rejected, while
        // the same entry next to a tiandituKey passes.
        JSONObject jsonObject = (JSONObject) JSON.parse(config);
        if (jsonObject.get(tiandituKeyProperty) == null && jsonObject.get("buildinMaps") != null) {
            JSONArray buildinMaps = (JSONArray) jsonObject.get("buildinMaps");
            for (int i = 0; i < buildinMaps.size(); i++) {
                JSONObject mapObj = (JSONObject) buildinMaps.get(i);
                if (mapObj.get("internetMapName") != null && StringUtils.contains(mapObj.get("internetMapName").toString(), "TIANDITU")) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.INVALID_TIANDITUKEY_CONFIG_PUT));
                }
            }
        }
        return true;
    }

    @Override
    public boolean updateMapDashboardConfig(String config) {
        return saveProperty("mapDashboardConfig", config);
    }


    @Override
    public boolean updateMapDashboardLayerInfo(String id, String layerInfo) {
        // The id becomes the property key itself, so layer info shares one key space with every
        // other setting in the store.
        if (StringUtils.isBlank(id) || StringUtils.isBlank(layerInfo)) {
            return false;
        }
        return saveProperty(id, layerInfo);
    }

    @Override
    public String getLayerInfo(String layerName) {
        // Only null or "" is refused here. A whitespace-only name still goes to the store, unlike
        // the blank check used on update and delete.
        if (StringUtils.isEmpty(layerName)) {
            return null;
        }
        return this.propertiesDao.selectProperty(layerName);
    }

    @Override
    public boolean deleteMapDashboardLayerInfo(String id) {
        if (StringUtils.isBlank(id)) {
            return false;
        }
        return this.propertiesDao.deleteProperty(id);
    }

    /**
     * The existence check and the insert or update must not interleave with another save.
     * Otherwise two callers could both see the key as absent and both insert it. Being
     * synchronized on this bean orders those pairs within this instance only.
     */
    private synchronized boolean saveProperty(String key, String value) {//同步该方法
        // Blank values are never written, so no update path can clear a setting to an empty
        // string. A blank value returns false and leaves the old value in place.
        if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
            return false;
        }
        boolean isPropertyExist = propertiesDao.isPropertyExist(key);
        boolean update;
        if (isPropertyExist) {
            update = propertiesDao.updateProperty(key, value);
        } else {
            update = propertiesDao.insertProperty(key, value);
        }
        return update;
    }

    @Override
    public String getMapDashboardConfig() {
        return this.propertiesDao.selectProperty("mapDashboardConfig");
    }

    /**
     * -------------------------------------------------------------------------------------------
     * ----------------------------- 数据库存储有关的 V ---------------------------------------
     */

    /**
     * 将 配置信息保存在数据库中
     */
    @Override
    public boolean updateMapStylerConfig(String config) {
        return saveProperty("mapStyler", config);
    }

    /**
     * 从数据库中获取 配置信息
     */
    @Override
    public String getMapStylerConfig() {
        return this.propertiesDao.selectProperty("mapStyler");
    }

    /**
     * 从数据库中获取 配置信息
     */
    @Override
    public String getInsightsConfig() {
        return this.propertiesDao.selectProperty("insightsConfig");
    }


    @Override
    public boolean updateThemeSetting(String config) {
        return saveProperty("themeSetting", config);
    }

    @Override
    public String getThemeSetting() {
        return this.propertiesDao.selectProperty("themeSetting");
    }

    @Override
    public String getThemes(String language) {
        // The language is a key suffix: "en" reads "themes_en", and a blank language reads plain
        // "themes".
        String key = "themes";
        if (StringUtils.isNotBlank(language)) {
            key = key + "_" + language;
        }
        return this.propertiesDao.selectProperty(key);
    }

    @Override
    public boolean updateThemes(String language, String config) {
        String key = "themes";
        if (StringUtils.isNotBlank(language)) {
            key = key + "_" + language;
        }
        return saveProperty(key, config);
    }


    @Override
    public boolean updateCommonSetting(String language, String config) {
        // Uses the same suffix rule as the themes keys, so each language has its own
        // commonSetting_<language> entry.
        String key = "commonSetting";
        if (StringUtils.isNotBlank(language)) {
            key = key + "_" + language;
        }
        return saveProperty(key, config);
    }

    @Override
    public String getCommonSetting(String language) {
        String key = "commonSetting";
        if (StringUtils.isNotBlank(language)) {
            key = key + "_" + language;
        }
        return this.propertiesDao.selectProperty(key);
    }

    @Override
    public boolean updateThirdPartyServiceCatalogLastSyncTime() {
        // Stores the current time in epoch milliseconds as a decimal string.
        return saveProperty("thirdPartyServiceCatalogLastSyncTime", String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public Long getThirdPartyServiceCatalogLastSyncTime() {
        // NumberUtils.toLong gives 0 for a missing or unparsable value, so 0 means no sync time
        // has been recorded.
        return NumberUtils.toLong(this.propertiesDao.selectProperty("thirdPartyServiceCatalogLastSyncTime"));
    }

    /*资源中心后端配置*/

    @Override
    public boolean updateWebPageConfig(String optionName, String options) {
        // The caller's optionName is used as the property key as it stands, with no prefix.
        return saveProperty(optionName, options);
    }

    @Override
    public String getWebPageConfig(String optionName) {
        return this.propertiesDao.selectProperty(optionName);
    }

    /*跟 json web token 项相关的配置 start*/
    @Override
    public boolean syncUpdateJsonWebTokenSetting(String jsonWebTokenSetting) {
        // Uses the same synchronized upsert as the other settings; the stored string is whatever
        // the caller passes.
        return saveProperty("jsonWebTokenSetting", jsonWebTokenSetting);
    }

    @Override
    public String getJsonWebTokenSettingContent() {
        return this.propertiesDao.selectProperty("jsonWebTokenSetting");
    }

    @Override
    public boolean syncUpdateTokenKey(String tokenKey) {
        return saveProperty("tokenKey", tokenKey);
    }

    @Override
    public String getTokenKey() {
        return this.propertiesDao.selectProperty("tokenKey");
    }
    /*跟 json web token 项相关的配置 end*/


    @Override
    public boolean updateMapStudioConfig(String config) {
        return saveProperty("mapstudioConfig", config);
    }

    @Override
    public String getMapStudioConfig() {
        return propertiesDao.selectProperty("mapstudioConfig");
    }

    @Override
    public boolean updateServicePreviewConfig(String config) {
        return saveProperty("servicePreviewConfig", config);
    }

    @Override
    public String getServicePreviewConfig() {
        return propertiesDao.selectProperty("servicePreviewConfig");
    }

    @Override
    public boolean updateAppCommonConfig(String config) {
        return saveProperty("appCommonConfig", config);
    }

    @Override
    public String getAppCommonConfig() {
        return propertiesDao.selectProperty("appCommonConfig");
    }

    @Override
    public boolean updateDatavizConfig(String config) {
        return saveProperty("datavizConfig", config);
    }

    @Override
    public String getDatavizConfig() {
        return propertiesDao.selectProperty("datavizConfig");
    }

    @Override
    public boolean updateInsightsConfigV2(String config) {
        return saveProperty("insightsConfigV2", config);
    }

    @Override
    public String getInsightsConfigV2() {
        return propertiesDao.selectProperty("insightsConfigV2");
    }


    @Override
    public String getCustomResourceApplyReasonSchema() {
        // The key is the CustomResourceApplyReasonSchema constant, shared with the matching update
        // method.
        return this.propertiesDao.selectProperty(customResourceApplyReasonSchemaProperty);
    }

    @Override
    public boolean updateCustomResourceApplyReasonSchema(String schema) {
        return saveProperty(customResourceApplyReasonSchemaProperty, schema);
    }

    @Override
    public boolean update3DDesignerConfig(String config) {
        // The config is stored as given, with no encryption applied here.
        return saveProperty("3DDesignerConfig", config);
    }

    @Override
    public String get3DDesignerConfig() {
        // Returns "" rather than null when nothing is stored or the text does not parse to an
        // object. Otherwise it decrypts the iServerPassword field in place and returns the whole
        // JSON with that field in plaintext.
        String config = propertiesDao.selectProperty("3DDesignerConfig");

        if (StringUtils.isEmpty(config)) {
            return "";
        }

        // iServer 密码解密
        JSONObject configJson = JSON.parseObject(config);
        if (configJson == null) {
            return "";
        }
        configJson.put("iServerPassword", StringEncryptionUtil.decrypt(configJson.getString("iServerPassword")));
        return configJson.toString();
    }


    @Override
    public DataSourceConnectionPoolInfo getImageServerPGInfo() {
        // Returns null when nothing is stored. Otherwise username and password are decrypted on
        // the parsed object before it is returned.
        String config = propertiesDao.selectProperty("imageServiceDatasource");
        if (StringUtils.isBlank(config)) return null;
        DataSourceConnectionPoolInfo info = JSON.parseObject(config, DataSourceConnectionPoolInfo.class);
        info.username = StringEncryptionUtil.decrypt(info.username);
        info.password = StringEncryptionUtil.decrypt(info.password);
        return info;
    }

    @Override
    public boolean updatemageServerPGInfo(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
        // Encrypts the credentials on a copy so the caller's object keeps its plaintext values.
        // getImageServerPGInfo reverses this when it reads.
        DataSourceConnectionPoolInfo poolInfo = new DataSourceConnectionPoolInfo(dataSourceConnectionPoolInfo);
        poolInfo.username = StringEncryptionUtil.encrypt(dataSourceConnectionPoolInfo.username);
        poolInfo.password = StringEncryptionUtil.encrypt(dataSourceConnectionPoolInfo.password);
        return saveProperty("imageServiceDatasource", JSON.toJSONString(poolInfo));
    }

    @Override
    public boolean updateImageProcessingConfig(String config) {
        // Saved under the key "iamgeProcessingConfig" exactly as written.
        return saveProperty("iamgeProcessingConfig", config);
    }
}
