/*
 * Recognises and converts the built-in map JSON configurations, and reads per-application default
 * online-map settings from a bundled init-config.json. A config string is classified by which key
 * set it contains and is parsed into one of three BuildinMap subtypes. Per-app defaults are read
 * from the JSON loaded once when the class initialises. They are then turned into an org.json
 * object, with a fixed fallback when no default exists.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONValidator;
import com.torrerio.iportal.web.commontypes.BuildinMap;
import com.torrerio.iportal.web.commontypes.InternetBuildinMap;
import com.torrerio.iportal.web.commontypes.MvtBuildinMap;
import com.torrerio.iportal.web.commontypes.ViewerMapBuildinMap;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class BuildinMapUtil {
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(BuildinMapUtil.class, resourceManager);

    private static final String IS_INTERNET_MAP_KEY = "isInternetMap";
    private static final String INTERNET_MAP_NAME_KEY = "internetMapName";

    /**
     * Loaded once in the static block below; it stays null if the resource is missing or reading
     * it throws IOException.
     */
    private static JSONObject initConfig;

    static {
        String initConfigPath = "com/torrerio/iportal/init-config.json";
        // The context class loader is used, so the file is looked up on the classpath visible to
        // the current thread at class-initialisation time.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(initConfigPath)) {
            if (in != null) {
                String configJsonStr = IOUtils.toString(in, StandardCharsets.UTF_8);
                initConfig = JSON.parseObject(configJsonStr);
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    private BuildinMapUtil() {
    }

    /**
     * 判断是否是有效的地图配置内容
     *
     * @param jsonObject JSONObject 对象
     * @return 是否是有效的地图配置内容
     */
    public static boolean isValidBuildinMap(JSONObject jsonObject) {
        boolean isValidBuildinMap = false;

        if (jsonObject != null) {
            Set<String> keySet = jsonObject.keySet();

            // Three key sets are accepted, and every one needs isInternetMap: internetMapName,
            // mapId, or the full epsgCode/serviceType/title/type/url group. For example,
            // {"isInternetMap":true,"mapId":"1"} passes, while {"mapId":"1"} fails. Extra keys are
            // ignored.
            isValidBuildinMap = CollectionUtils.containsAll(keySet, Arrays.asList(INTERNET_MAP_NAME_KEY, IS_INTERNET_MAP_KEY)) ||
                    CollectionUtils.containsAll(keySet, Arrays.asList("mapId", IS_INTERNET_MAP_KEY)) ||
                    CollectionUtils.containsAll(keySet, Arrays.asList("epsgCode", "serviceType", "title", "type", "url", IS_INTERNET_MAP_KEY));
        }
        return isValidBuildinMap;
    }

    /**
     * 判断是否是有效的地图配置内容
     *
     * @param buildinMapJsonStr JSONObject 对象字符串类型
     * @return 是否是有效的地图配置内容
     */
    public static boolean isValidBuildinMap(String buildinMapJsonStr) {
        boolean isValidBuildinMap = false;
        if (StringUtils.isNotBlank(buildinMapJsonStr)) {
            JSONValidator jsonValidator = JSONValidator.from(buildinMapJsonStr);
            // Multiple concatenated top-level values are rejected, and the type check also rejects
            // arrays and primitives, so "[1]" or "42" yields false before any parsing.
            boolean validated = jsonValidator.setSupportMultiValue(false).validate()
                    && jsonValidator.getType() == JSONValidator.Type.Object;
            if (validated) {
                JSONObject jsonObject = JSON.parseObject(buildinMapJsonStr);
                isValidBuildinMap = isValidBuildinMap(jsonObject);
            }
        }
        return isValidBuildinMap;
    }

    /**
     * 转换成 BuildinMap 对象
     *
     * @param buildinMapJsonStr BuildinMap JSON 字符串
     * @return 返回 BuildinMap 对象
     */
    public static BuildinMap convertToBuildinMap(String buildinMapJsonStr) {
        BuildinMap buildinMap = null;
        if (StringUtils.isNotBlank(buildinMapJsonStr)) {
            JSONValidator jsonValidator = JSONValidator.from(buildinMapJsonStr);
            // Unlike the String validity check, multi-value input is allowed here and the
            // top-level type is not checked before parseObject.
            boolean validated = jsonValidator.setSupportMultiValue(true).validate();
            if (validated) {
                JSONObject jsonObject = JSON.parseObject(buildinMapJsonStr);
                if (jsonObject != null) {
                    Set<String> keySet = jsonObject.keySet();
                    // Branch order decides the subtype when keys overlap. A JSON holding the full
                    // MVT key group plus internetMapName becomes MvtBuildinMap, and one with both
                    // internetMapName and mapId becomes InternetBuildinMap. If no key set matches,
                    // the method returns null.
                    if (CollectionUtils.containsAll(keySet, Arrays.asList("epsgCode", "serviceType", "title", "type", "url", IS_INTERNET_MAP_KEY))) { // mvt 地图
                        buildinMap = JSON.parseObject(buildinMapJsonStr, MvtBuildinMap.class);
                    } else if (CollectionUtils.containsAll(keySet, Arrays.asList(INTERNET_MAP_NAME_KEY, IS_INTERNET_MAP_KEY))) { // 在线地图
                        buildinMap = JSON.parseObject(buildinMapJsonStr, InternetBuildinMap.class);
                    } else if (CollectionUtils.containsAll(keySet, Arrays.asList("mapId", IS_INTERNET_MAP_KEY))) { // iportal 地图
                        buildinMap = JSON.parseObject(buildinMapJsonStr, ViewerMapBuildinMap.class);
                    }
                }
            }
        }
        return buildinMap;
    }

    public static InternetBuildinMap getAppsDefaultInternetMapConfig(String appName) {
        // appName is inserted verbatim into the path, so "viewer" evaluates
        // "$.apps.viewer.defaultInternetMap". A missing node, or one without internetMapName,
        // yields null.
        return Optional.ofNullable(JSONPath.eval(initConfig, String.format("$.apps.%s.defaultInternetMap", appName)))
                .map(jsonObj -> ((JSONObject) jsonObj).toJavaObject(InternetBuildinMap.class))
                .filter(internetBuildinMap -> internetBuildinMap.internetMapName != null)
                .orElse(null);
    }

    /**
     * Builds an org.json object, not a fastjson one. A null argument falls back to isInternetMap
     * true with the map name "CHINA_DARK", so the result always carries both keys.
     */
    public static org.json.JSONObject buildDefaultInternetMapJsonObject(InternetBuildinMap internetBuildinMap) {
        org.json.JSONObject defaultInternetMapJsonObject = new org.json.JSONObject();

        if (internetBuildinMap != null) {
            defaultInternetMapJsonObject.put(IS_INTERNET_MAP_KEY, internetBuildinMap.isInternetMap);
            defaultInternetMapJsonObject.put(INTERNET_MAP_NAME_KEY, internetBuildinMap.internetMapName);
        } else {
            defaultInternetMapJsonObject.put(IS_INTERNET_MAP_KEY, true);
            defaultInternetMapJsonObject.put(INTERNET_MAP_NAME_KEY, "CHINA_DARK");
        }

        return defaultInternetMapJsonObject;
    }
}
