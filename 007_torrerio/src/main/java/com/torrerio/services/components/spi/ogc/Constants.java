/*
 * Holds shared string constants for OGC requests across WMS, WMTS and WFS: request parameter names
 * as upper-case keys, the XML MIME types for capabilities and service exceptions, and a default
 * background color string. Every member is a public static final field, and the private
 * constructor keeps the class from being instantiated outside itself, so callers reach the values
 * only through the class name.
 */
package com.torrerio.services.components.spi.ogc;

/**
 * <p>Title: OGC 公共常量 </p>
 * <p>Description: OGC 公共常量，包括WMS、WMTS和WFS等规范公共常量 </p>
 */
public final class Constants {

    /**
     * "LAYERS"
     */
    public static final String REQUEST_PARAM_LAYERS = "LAYERS";
    /**
     * "STYLES"
     */
    public static final String REQUEST_PARAM_STYLES = "STYLES";
    /**
     * "SLD_BODY"
     */
    public static final String REQUEST_PARAM_SLD_BODY = "SLD_BODY";
    /**
     * "CRS"
     */
    public static final String REQUEST_PARAM_CRS = "CRS";
    /**
     * "BBOX"
     */
    public static final String REQUEST_PARAM_BBOX = "BBOX";
    /**
     * "WIDTH"
     */
    public static final String REQUEST_PARAM_WIDTH = "WIDTH";
    /**
     * "HEIGHT"
     */
    public static final String REQUEST_PARAM_HEIGHT = "HEIGHT";
    /**
     * "FORMAT"
     */
    public static final String REQUEST_PARAM_FORMAT = "FORMAT";
    /**
     * "TRANSPARENT"
     */
    public static final String REQUEST_PARAM_TRANSPARENT = "TRANSPARENT";
    /**
     * "BGCOLOR"
     */
    public static final String REQUEST_PARAM_BGCOLOR = "BGCOLOR";
    /**
     * "EXCEPTIONS"
     */
    public static final String REQUEST_PARAM_EXCEPTIONS = "EXCEPTIONS";
    /**
     * "TIME"
     */
    public static final String REQUEST_PARAM_TIME = "TIME";
    /**
     * "ELEVATION"
     */
    public static final String REQUEST_PARAM_ELEVATION = "ELEVATION";
    /**
     * "QUERY_LAYERS"
     */
    public static final String REQUEST_PARAM_QUERY_LAYERS = "QUERY_LAYERS";
    /**
     * "INFO_FORMAT"
     */
    public static final String REQUEST_PARAM_INFO_FORMAT = "INFO_FORMAT";
    /**
     * "FEATURE_COUNT"
     */
    public static final String REQUEST_PARAM_FEATURE_COUNT = "FEATURE_COUNT";
    /**
     * "I"
     */
    public static final String REQUEST_PARAM_I = "I";
    /**
     * "J"
     */
    public static final String REQUEST_PARAM_J = "J";
    /**
     * "VERSION"
     */
    public static final String REQUEST_PARAM_VERSION = "VERSION";
    /**
     * "WMTVER"
     */
    public static final String REQEUST_PARAM_WMTVERSION = "WMTVER";
    /**
     * "REQUEST"
     */
    public static final String REQUEST_PARAM_REQUEST = "REQUEST";
    /**
     * "SRS"
     */
    public static final String REQUEST_PARAM_SRS = "SRS";
    /**
     * "application/vnd.ogc.wms_xml"
     */
    public static final String WMS_XML = "application/vnd.ogc.wms_xml";
    /**
     * "application/vnd.ogc.se_xml"
     */
    public static final String SE_XML = "application/vnd.ogc.se_xml";
    /**
     * "Y"
     */
    public static final String REQUEST_PARAM_Y = "Y";
    /**
     * "X"
     */
    public static final String REQUEST_PARAM_X = "X";
    /**
     * 默认的背景颜色
     */
    public static final String DEFALUT_BGCOLOR = "0xFFFFFF";
    /**
     * 请求参数：图层名称 "LAYER"
     */
    public static final String REQUEST_PARAM_LAYER = "LAYER";
    /**
     * Three further request parameter names without doc comments, RULE, SQLFILTER and LAYERDEFS;
     * as with the others, each value is the same text as the key it names.
     */
    public static final String REQUEST_PARAM_RULE = "RULE";
    public static final String REQUEST_PARAM_SQLFILTER = "SQLFILTER";
    public static final String REQUEST_PARAM_LAYERDEFS = "LAYERDEFS";

    /**
     * Private and empty: the class is a static holder only, so no instance is ever needed and
     * outside code cannot create one.
     */
    private Constants() {

    }
}
