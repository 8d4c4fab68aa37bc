/*
 * Stores one WMS map service's settings: service description, version, supported SRS and CRS
 * codes, default styles, and four switches for caching, background color, layer grouping and layer
 * order. The copy constructor gives the new config its own arrays, description and style config.
 * equals and hashCode compare every field by value.
 */
package com.torrerio.services.wms;

import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * wms 地图服务的配置信息。
 */
public class WMSConfig implements Serializable {

    /**
     * Message source, used only for the copy constructor's null-argument error.
     */
    private static ResourceManager resource = ResourceManager.getCommontypesResource();

    private static final long serialVersionUID = 0x00001L;

    /**
     * 地图名称。
     * <p><b>注意：</b>mapName 已废弃。</p>
     */
    @Deprecated
    public String mapName;

    /**
     * WMS 地图服务的基本信息，如名称和显示名称。
     */
    public ServiceDescription serviceDescription;

    /**
     * WMS 版本。
     */
    public String version;

    /**
     * 地图服务实例支持输出的地理坐标系统 EPSG 代码的数组。
     * 支持的地理坐标系统用于 GetMap 或 GetFeatureInfo 的参数 SRS（表示空间参考系统）。
     */
    public String[] srs;

    /**
     * 地图服务实例支持输出的地理坐标系统（Coordinate Reference System，CRS） 编码或投影编码的数组。
     * 支持的地理坐标系统或投影编码用于 GetMap 或 GetFeatureInfo 的参数 CRS（表示坐标参考系统 ）。
     */
    public String[] crs;

    /**
     * 是否启用 WMS 服务的缓存。
     */
    public boolean cacheEnabled;

    /**
     * 默认的符号配置信息。
     */
    public SLDConfig sld;

    /**
     * 是否使用地图背景色作为 WMS 服务的背景色，默认为 true。
     */
    public boolean useStandardBGColor = true;

    /**
     * 传入的 mapName 是否不是 WMS 图层组，默认值为 false。
     */
    public boolean mapNameIsNotLayerGroup = false;

    /**
     * 图层渲染时是否需要颠倒图层顺序，默认值为 false。
     * false 表示渲染结果的上下顺序与服务端地图的图层顺序一致，高处图层在上方。
     * true 表示渲染时将上下图层顺序颠倒一下，此时上下顺序与服务端地图的图层顺序相反。
     */
    public boolean reverseLayerOrder = false;

    /**
     * Leaves the arrays, description and sld null and useStandardBGColor true, as the field
     * initializers set them.
     */
    public WMSConfig() {

    }

    /**
     * <p>
     * 构造函数。
     * </p>
     * 
     * @param config 配置信息。
     */
    public WMSConfig(WMSConfig config) {
        // A null source is rejected with IllegalArgumentException carrying a localized message
        // that names this class, instead of a NullPointerException.
        if (config == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                WMSConfig.class.getName()));
        }
        this.mapName = config.mapName;
        // Nested objects and arrays are copied only when non-null, so null stays null. Strings are
        // shared because they are immutable.
        if (config.serviceDescription != null) {
            this.serviceDescription = new ServiceDescription(config.serviceDescription);
        }
        this.version = config.version;
        if (config.srs != null) {
            this.srs = Arrays.copyOf(config.srs, config.srs.length);
        }
        if (config.crs != null) {
            this.crs = Arrays.copyOf(config.crs, config.crs.length);
        }
        if (config.sld != null) {
            this.sld = new SLDConfig(config.sld);
        }
        
        // The four flags are copied last and replace the initializer defaults, so a source with
        // useStandardBGColor false yields a copy with false.
        this.cacheEnabled = config.cacheEnabled;
        this.useStandardBGColor = config.useStandardBGColor;
        this.mapNameIsNotLayerGroup = config.mapNameIsNotLayerGroup;
        this.reverseLayerOrder = config.reverseLayerOrder;
    }

    /**
     * 返回此 WMSConfig 实例的哈希码。
     * 
     * @return 此 WMSConfig 实例的哈希码。
     */
    @Override
    public final int hashCode() {
        // Every field, including the deprecated mapName, takes part. A field added to this class
        // needs adding here, in equals and in the copy constructor, to keep copies and comparisons
        // consistent.
        return new HashCodeBuilder(101, 103).append(this.mapName)
            .append(this.serviceDescription)
            .append(this.version)
            .append(this.srs)
            .append(this.crs)
            .append(this.sld)
            .append(this.cacheEnabled)
            .append(this.useStandardBGColor)
            .append(this.mapNameIsNotLayerGroup)
            .append(this.reverseLayerOrder)
            .toHashCode();
    }

    /**
     * 判断此 WMSConfig 实例与指定的对象是否相等。
     * 
     * @param obj 指定的需要判断相等的对象。
     * @return 如果相等返回 true，否则返回 false。
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WMSConfig)) {
            return false;
        }
        WMSConfig config = (WMSConfig) obj;
        // srs and crs compare element by element through EqualsBuilder, while serviceDescription
        // and sld compare through their own equals. instanceof lets subclass instances compare
        // equal.
        return new EqualsBuilder().append(this.mapName, config.mapName)
            .append(this.serviceDescription, config.serviceDescription)
            .append(this.version, config.version)
            .append(this.srs, config.srs)
            .append(this.crs, config.crs)
            .append(this.sld, config.sld)
            .append(this.cacheEnabled, config.cacheEnabled)
            .append(this.useStandardBGColor, config.useStandardBGColor)
            .append(this.mapNameIsNotLayerGroup, config.mapNameIsNotLayerGroup)
            .append(this.reverseLayerOrder, config.reverseLayerOrder)
            .isEquals();
    }
}
