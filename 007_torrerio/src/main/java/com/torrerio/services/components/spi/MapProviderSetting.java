/*
 * Serializable set of per-map provider settings: name, cache mode and version, output path and
 * site, watermark, and the data coordinate system type. An instance is either built empty and
 * filled through setters or copied from another instance. getCacheVersion is the only accessor
 * with logic; it falls back to a fixed default when no version was set.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.PrjCoordSysType;

import java.io.Serializable;

public class MapProviderSetting implements Serializable {
    // 序列化版本号
    private static final long serialVersionUID = 1;

    private String cacheMode; // 缓存方式

    private String cacheVersion;

    private String name; // map name

    /**
     * Public, so it can be assigned directly as well as through setWatermark.
     */
    public WaterMarkSetting watermark;

    /**
     * Public, with no getter or setter in this class, so it is read and written as a bare field.
     */
    public PrjCoordSysType dataPrjCoordSysType;

    private static final String DEFAULT_CACHE_VERSION = "5.0";

    private String outputPath;

    private String outputSite;

    public MapProviderSetting() {}

    /**
     * Shallow copy: the watermark and dataPrjCoordSysType references are shared with the source.
     * The raw cacheVersion is copied, so a null stays null and still reads back as the default.
     */
    public MapProviderSetting(MapProviderSetting mapProviderSetting) {
        this.cacheMode = mapProviderSetting.cacheMode;
        this.cacheVersion = mapProviderSetting.cacheVersion;
        this.name = mapProviderSetting.name;
        this.outputPath = mapProviderSetting.outputPath;
        this.outputSite = mapProviderSetting.outputSite;
        this.dataPrjCoordSysType = mapProviderSetting.dataPrjCoordSysType;
        this.watermark = mapProviderSetting.watermark;
    }

    public WaterMarkSetting getWatermark() {
        return watermark;
    }

    public void setWatermark(WaterMarkSetting watermark) {
        this.watermark = watermark;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCacheMode(String cacheMode) {
        this.cacheMode = cacheMode;
    }

    public String getCacheMode() {
        return this.cacheMode;
    }

    public void setCacheVersion(String cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public String getCacheVersion() {
        // Example: a fresh instance returns "5.0", after setCacheVersion("6.0") it returns "6.0",
        // and setting null returns it to "5.0".
        return cacheVersion == null ? DEFAULT_CACHE_VERSION : cacheVersion;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Property(propertyName = "outputPath")
    public String getOutputPath() {
        return this.outputPath;
    }

    public void setOutputSite(String outputSite) {
        this.outputSite = outputSite;
    }

    @Property(propertyName = "outputSite")
    public String getOutputSite() {
        return this.outputSite;
    }
}
