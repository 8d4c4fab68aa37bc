package com.torrerio.services.components.commontypes;

/**
 * 地图输出格式
 */


public enum OutputFormat {

    DEFAULT,

    /**
     * PNG图片
     */
    PNG,

    /**
     * PNG8图片
     */
    PNG8,

    /**
     * JPG图片
     */
    JPG,

    /**
     * JPGPNG混合图片
     */
    JPG_PNG,

    /**
     * BMP图片
     */
    BMP,

    /**
     * GIF图片
     */
    GIF,

    /**
     * EPS精确矢量图
     */
    EPS,

    /**
     * 增强型图元文件
     */
    EMF,

    /**
     * PDF
     */
    PDF,

    /**
    * 二进制流
    */
    BINARY,

    /** 输出参数模板文档格式 */
    DXTZ,
    /**
     * DEM 国家标准格式
     */
    BIL,
    /**
     * 带GEO信息的TIFF
     */
    GEOTIFF,
    /**
     * 简单的TIFF
     */
    TIFF,
    
    /**
     * mapbox pbf格式
     */
    PBF,
    
    
    /**
     * mapbox PBF的mvt扩展名 格式
     */
    MVT,
    
    /**
     * 影像支持格式
     */
    WEBP;
    
    
    /**
     * DEFAULT and BINARY map to "png". Every other constant gives its lower-cased name, so JPG_PNG
     * gives "jpg_png" and GEOTIFF gives "geotiff".
     */
    public String postfix() {
        OutputFormat format = this;
        if (format.equals(DEFAULT) || format.equals(BINARY)) {
        	format = PNG;
        }
        return format.name().toLowerCase();
    }
}
