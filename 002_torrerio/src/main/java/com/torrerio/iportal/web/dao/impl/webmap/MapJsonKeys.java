/*
 * Key names and a few fixed values for reading and writing web-map JSON objects; the private
 * constructor keeps the class a holder of constants only.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

final class MapJsonKeys {
    final static String FEATURE_TYPE = "featureType";
    final static String SERVER_ID = "serverId";
    final static String LAYER_TYPE = "layerType";
    final static String SOURCE_TYPE = "sourceType";
    final static String Z_INDEX = "zIndex";
    static final String STYLE_CACHE = "styleCache";
    static final String SYMBOL_INFO = "symbolInfo";
    /**
     * SYMBOL_VALUE, VECTOR_VALUE, HEAT_VALUE, UNIQUE_VALUE and RANGE_VALUE are values stored under
     * keys, not key names, and they equal the matching type names in LayerTypeNames.
     */
    static final String SYMBOL_VALUE = "SYMBOL";
    static final String VECTOR_VALUE = "VECTOR";
    static final String HEAT_VALUE = "HEAT";
    public static final String UNIQUE_VALUE = "UNIQUE";
    public static final String RANGE_VALUE = "RANGE";
    public static final String STYLE = "style";
    public static final String THEME_SETTING = "themeSetting";
    public static final String SEGMENT_METHOD = "segmentMethod";
    public static final String TYPE = "type";
    public static final String Y_FIELD = "yField";
    public static final String X_FIELD = "xField";
    public static final String STROKE_OPACITY = "strokeOpacity";
    public static final String STROKE_COLOR = "strokeColor";
    public static final String STROKE_WIDTH = "strokeWidth";
    public static final String RADIUS = "radius";
    public static final String DATA_SOURCE = "dataSource";
    public static final String XY_FIELD = "xyField";
    public static final String IMAGE_INFO = "imageInfo";
    public static final String SYMBOL_TYPE = "symbolType";
    public static final String UNICODE = "unicode";
    public static final String THEME_FIELD = "themeField";
    public static final String CUSTOM_SETTINGS = "customSettings";
    public static final String COLORS = "colors";
    public static final String LABEL_STYLE = "labelStyle";
    public static final String FILTER_CONDITION = "filterCondition";
    /**
     * URL and DATA_SOURCE are the keys putMapboxStyleFields in ViewerMapV1Adapter uses to move the
     * layer URL; BASE_LAYER equals the literal toWebMap uses for the base layer.
     */
    public static final String URL = "url";
    public static final String BASE_LAYER = "baseLayer";

    private MapJsonKeys() {

    }
}
