/*
 * Names the supported scale-set standards. WellknownScaleSets matches strings to these names
 * without regard to case, and WMTSMapUtil uses the name as a set's identifier.
 */
package com.torrerio.services.wmts;

public enum WellknownScale
{
    /**
     * OGC国际标准定义的经纬度等差分辨率下 2的n次方比例的标准
     */
    GlobalCRS84Scale,
    /**
     * OGC国际标准定义的经纬度等差分辨率划分像素的标准
     */
    GlobalCRS84Pixel,
    /**
     * Google标准定义的经纬度等差分辨率划分像素的标准
     */
    GoogleCRS84Quad,
    /**
     * OGC国际标准定义的GoogleMaps等弧度分辨率划分像素的标准
     */
    GoogleMapsCompatible,
    /**
     * 自定义的标准
     */
    CUSTOM,
    /**
     * 国内公开的天地图标准，是GlobalCRS84Pixel的变种
     */
    ChinaPublicServices,
    /**
     * CGCS2000 的国内标准
     */
    ChinaPublicServicesCGCS2000;
}
