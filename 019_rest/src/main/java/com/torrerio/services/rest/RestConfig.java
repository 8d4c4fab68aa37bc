/*
 * Holds REST settings that parse reads from a loose map whose values may be strings, collections,
 * maps or typed objects, and keeps a copy of the whole map for keys without a field. Only the root
 * path has per-thread state: a request thread sets its own path, getRootPath prefers it, and the
 * thread must remove it afterwards because every thread shares this config's ThreadLocal. The
 * ThreadLocal is transient and is recreated on demand.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.commontypes.MediaTypeMappingInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.MediaType;

/**
 * REST 服务的配置，来自 AppContext.xml 中名为 restConfig 的 Map，或来自服务配置中接口的 config 节点。
 * 根路径可以按线程覆盖：同一个应用经不同的 servlet 路径访问时，每个请求使用自己的根路径。
 */
public class RestConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The configured root path, returned whenever the current thread has set none.
     */
    private String rootPath;
    private String accessControlAllowOrigin;
    /**
     * Zero when the key is absent or blank.
     */
    private int defaultHoldTime;
    private boolean securityControlEnable;
    private boolean debug;
    private MediaType defaultMediaType;
    /**
     * Starts empty and non-null, so nothing configured gives an empty list; the setter can replace
     * it.
     */
    private List<MediaTypeMappingInfo> relationInfos = new ArrayList<MediaTypeMappingInfo>();
    private List<String> systemEncoderBeanNames;
    private List<String> systemDecoderBeanNames;
    private List<String> extensionResourceFinderBeanNames;
    private String resourceFileNames;
    private Map<String, String> componentResourceMapping;
    /**
     * A shallow copy of the map given to parse, so later changes to the caller's map are not seen.
     */
    private Map<String, Object> restConfigMap = new HashMap<String, Object>();
    /**
     * Transient, so it is not serialized; currentThreadRootPath() recreates it when a deserialized
     * instance finds it null.
     */
    private transient ThreadLocal<String> currentThreadRootPath = new ThreadLocal<String>();

    public RestConfig() {
    }

    /**
     * Builds the config from the restConfig map. Values may be given as strings or as the typed
     * objects Spring made (lists, maps, media types); unknown keys stay readable through
     * getRestConfigMap.
     */
    @SuppressWarnings("unchecked")
    public static RestConfig parse(Map<String, Object> configMap) {
        RestConfig config = new RestConfig();
        // A null map gives all defaults: empty relation list and config map, zero hold time, false
        // flags and null for the rest.
        if (configMap == null) {
            return config;
        }
        config.restConfigMap = new HashMap<String, Object>(configMap);
        config.rootPath = asString(configMap.get("rootPath"));
        config.accessControlAllowOrigin = asString(configMap.get("accessControlAllowOrigin"));
        String holdTime = asString(configMap.get("defaultHoldTime"));
        if (StringUtils.isNotBlank(holdTime)) {
            // The value is trimmed first, so " 30 " gives 30; a non-numeric value throws
            // NumberFormatException out of parse.
            config.defaultHoldTime = Integer.parseInt(holdTime.trim());
        }
        // parseBoolean is true only for "true", ignoring case, so a missing key gives false.
        config.securityControlEnable = Boolean.parseBoolean(asString(configMap.get("securityControlEnable")));
        config.debug = Boolean.parseBoolean(asString(configMap.get("debug")));
        Object mediaType = configMap.get("defaultMediaType");
        // Takes a ready MediaType or anything whose string form MediaType.valueOf accepts, such as
        // "application/json".
        if (mediaType instanceof MediaType) {
            config.defaultMediaType = (MediaType) mediaType;
        } else if (mediaType != null) {
            config.defaultMediaType = MediaType.valueOf(mediaType.toString());
        }
        Object relations = configMap.get("relationInfos");
        // A collection contributes only its MediaTypeMappingInfo elements and skips the rest. A
        // map contributes one mapping per entry, key and value as strings, and any other type is
        // ignored.
        if (relations instanceof Collection) {
            for (Object relation : (Collection<?>) relations) {
                if (relation instanceof MediaTypeMappingInfo) {
                    config.relationInfos.add((MediaTypeMappingInfo) relation);
                }
            }
        } else if (relations instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) relations).entrySet()) {
                config.relationInfos.add(new MediaTypeMappingInfo(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
            }
        }
        config.systemEncoderBeanNames = asList(configMap.get("systemEncoderBeanNames"));
        config.systemDecoderBeanNames = asList(configMap.get("systemDecoderBeanNames"));
        config.extensionResourceFinderBeanNames = asList(configMap.get("extensionResourceFinderBeanNames"));
        config.resourceFileNames = asString(configMap.get("resourceFileNames"));
        Object mapping = configMap.get("componentResourceMapping");
        if (mapping instanceof Map) {
            config.componentResourceMapping = new HashMap<String, String>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) mapping).entrySet()) {
                // Keys and values are turned into strings, so a null value becomes "null".
                config.componentResourceMapping.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return config;
    }

    private static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    private static List<String> asList(Object value) {
        // Null stays null, and a collection is turned into strings element by element, keeping
        // blanks. Any other value is split on commas or semicolons with blanks dropped, so "a,
        // b;;c" gives [a, b, c].
        if (value == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                result.add(String.valueOf(o));
            }
        } else {
            for (String s : value.toString().split("[,;]")) {
                if (StringUtils.isNotBlank(s)) {
                    result.add(s.trim());
                }
            }
        }
        return result;
    }

    /** The root path of the current request when one was set for this thread, else the configured one. */
    public String getRootPath() {
        String current = currentThreadRootPath().get();
        return current != null ? current : rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    private ThreadLocal<String> currentThreadRootPath() {
        // Covers the transient field being null after deserialization; the constructor path
        // already sets it.
        if (currentThreadRootPath == null) {
            currentThreadRootPath = new ThreadLocal<String>();
        }
        return currentThreadRootPath;
    }

    public void setCurrentThreadRootPath(String path) {
        // Affects only the calling thread.
        currentThreadRootPath().set(path);
    }

    public void removeCurrentThreadRootPath() {
        // Without this call, a pooled thread keeps the path for its next request.
        currentThreadRootPath().remove();
    }

    public String getAccessControlAllowOrigin() {
        return accessControlAllowOrigin;
    }

    public void setAccessControlAllowOrigin(String accessControlAllowOrigin) {
        this.accessControlAllowOrigin = accessControlAllowOrigin;
    }

    public int getDefaultHoldTime() {
        return defaultHoldTime;
    }

    public void setDefaultHoldTime(int defaultHoldTime) {
        this.defaultHoldTime = defaultHoldTime;
    }

    public boolean isSecurityControlEnable() {
        return securityControlEnable;
    }

    public void setSecurityControlEnable(boolean securityControlEnable) {
        this.securityControlEnable = securityControlEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public MediaType getDefaultMediaType() {
        return defaultMediaType;
    }

    public void setDefaultMediaType(MediaType defaultMediaType) {
        this.defaultMediaType = defaultMediaType;
    }

    public List<MediaTypeMappingInfo> getRelationInfos() {
        return relationInfos;
    }

    public void setRelationInfos(List<MediaTypeMappingInfo> relationInfos) {
        this.relationInfos = relationInfos;
    }

    public List<String> getSystemEncoderBeanNames() {
        return systemEncoderBeanNames;
    }

    public void setSystemEncoderBeanNames(List<String> systemEncoderBeanNames) {
        this.systemEncoderBeanNames = systemEncoderBeanNames;
    }

    public List<String> getSystemDecoderBeanNames() {
        return systemDecoderBeanNames;
    }

    public void setSystemDecoderBeanNames(List<String> systemDecoderBeanNames) {
        this.systemDecoderBeanNames = systemDecoderBeanNames;
    }

    public List<String> getExtensionResourceFinderBeanNames() {
        return extensionResourceFinderBeanNames;
    }

    public String getResourceFileNames() {
        return resourceFileNames;
    }

    public Map<String, String> getComponentResourceMapping() {
        return componentResourceMapping;
    }

    public void setComponentResourceMapping(Map<String, String> componentResourceMapping) {
        this.componentResourceMapping = componentResourceMapping;
    }

    public Map<String, Object> getRestConfigMap() {
        // The copy taken in parse, or an empty map when parse got null or the no-argument
        // constructor was used.
        return restConfigMap;
    }
}
