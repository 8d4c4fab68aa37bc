/*
 * Loads the SLD user styles configured for each dataset type, compiles them into renderable styles
 * cached by name, and lists them on WMS layers behind a synthetic "Default Style" entry. It also
 * parses SLD bodies from map requests into layer names and style maps. It then applies the
 * resolved styles to the sublayers of the request's first layer, swapping vector and theme layers
 * where the style kind requires it. Two instance caches are shared: elementCache, keyed by dataset
 * type, and styleCache, keyed by style name. Predefined style names resolve only after
 * setWMSLayerStyleInfo has filled styleCache through createStyles.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialDisplayFilter;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.ogc.SLDUtils100;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.opengis.sld.v_1_0_0.NamedLayerElement;
import net.opengis.sld.v_1_0_0.NamedStyleElement;
import net.opengis.sld.v_1_0_0.UserLayerElement;
import net.opengis.sld.v_1_0_0.UserStyleElement;

import org.apache.commons.lang3.StringUtils;
import org.geotools.styling.NamedLayerImpl;
import org.geotools.styling.NamedStyleImpl;
import org.geotools.styling.StyleImpl;
import org.geotools.styling.UserLayerImpl;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class WMSLayerStyleHelper {

    /**
     * Log messages are looked up by key in this resource bundle, both through the logger and
     * through resourceManager.getMessage.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGCResource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(WMSLayerStyleHelper.class);

    /**
     * When this is null, setWMSLayerStyleInfo returns at once, so no predefined styles are ever
     * loaded or cached.
     */
    private SLDConfig sldConfig;

    /**
     * Holds the style elements per dataset type after createStyles has renamed and compiled them,
     * so the SLD files for a type are read at most once per successful load.
     */
    private Map<DatasetType, UserStyleElement[]> elementCache = new ConcurrentHashMap<DatasetType, UserStyleElement[]>();
    /**
     * Holds the compiled style objects keyed by their final, possibly renamed, style name;
     * getPredefinedStyle reads it and uniqueStyleName checks it for collisions.
     */
    private Map<String, Object> styleCache = new ConcurrentHashMap<String, Object>();

    private static final String DEFAULT_STYLE_NAME = "Default Style";

    public WMSLayerStyleHelper(SLDConfig sldConfig) {
        elementCache.clear();
        styleCache.clear();
        this.sldConfig = sldConfig;
    }

    /*
     * 根据SLD文档解析出图层名数组
     */
    protected String[] getWMSMapLayerInfo(String sldBody) {

        // The layer-name parse also compiles each found style into the parser's map; only the
        // names are kept here, and 1 is passed as the DPI.
        List<String> layerNames = new SLDBodyParse(sldBody, this).getLayerNames(1);

        return layerNames.toArray(new String[layerNames.size()]);
    }

    /**
     * Picks the predefined styles for the layer's dataset type, caches them on first use, and
     * publishes them on wmsLayer; a layer without dataset info or type leaves wmsLayer untouched.
     */
    protected void setWMSLayerStyleInfo(WMSLayer wmsLayer, UGCLayer layer, double deviceDPI) {
        if (layer.datasetInfo == null || layer.datasetInfo.type == null || sldConfig == null) {
            // nothing to do
            return;
        }

        UserStyleElement[] styleElements = null;
        DatasetType type = layer.datasetInfo.type;
        // A type whose load gives no styles is never put in the cache, because the method returns
        // before the put, so its files are read again on every call.
        if (this.elementCache.get(type) != null) {
            // 从缓存中获取参数
            styleElements = this.elementCache.get(type);
        } else {
            // Vector layers always load styles, and theme layers load them only when a theme is
            // set; any other layer kind leaves styleElements null and returns below.
            if (layer instanceof UGCVectorLayer) {
                styleElements = loadStyleElements(type);
            }
            if (layer instanceof UGCThemeLayer) {
                UGCThemeLayer thmLayer = (UGCThemeLayer) layer;
                if (thmLayer.theme != null) {
                    styleElements = loadStyleElements(type);
                }
            }
            if (styleElements == null || styleElements.length == 0) {
                return;
            }

            // Must run before caching, because createStyles renames elements in place and the
            // cached and published arrays must show those final names.
            createStyles(styleElements, deviceDPI);

            // 加入缓存中
            this.elementCache.put(type, styleElements);
        }

        if (styleElements == null || styleElements.length == 0) {
            return;
        }

        // One extra slot is kept for the synthetic default entry at index 0, which carries no
        // rules; for example, 3 loaded styles give 4 entries, with the loaded ones at indexes 1 to
        // 3.
        wmsLayer.layerStyles = new UserStyleElement[styleElements.length + 1];
        wmsLayer.layerStyles[0] = new UserStyleElement();
        wmsLayer.layerStyles[0].setName(DEFAULT_STYLE_NAME);
        wmsLayer.layerStyles[0].setTitle(DEFAULT_STYLE_NAME);
        wmsLayer.layerStyles[0].setAbstract("Default Style defined on SuperMap GIS Server");
        wmsLayer.layerStyles[0].setIsDefault(true);
        System.arraycopy(styleElements, 0, wmsLayer.layerStyles, 1, styleElements.length);
    }

    /**
     * Gives each element a usable unique name, compiles it at the given DPI, and stores the result
     * in styleCache. The name is written back to the element even when compiling fails. A failure
     * is logged and the element skipped, and a null result is logged and not cached.
     */
    private void createStyles(UserStyleElement[] styleElements, double deviceDPI) {
        UserStyleElement element;
        String name;
        Object style;
        for (int i = 0; i < styleElements.length; i++) {
            element = styleElements[i];
            name = element.getName();
            if (StringUtils.isEmpty(name)) {
                // 如果为空，给该此style加入唯一标识
                name = appendIdentityHash("UserStyle");
            }
            // A loaded style may not keep the reserved name, since a request for "Default Style"
            // is taken to mean the layer's own style and is never looked up in the cache.
            if (DEFAULT_STYLE_NAME.equals(name)) {
                name = uniqueStyleName(DEFAULT_STYLE_NAME);
            }
            element.setName(name);
            style = null;
            try {
                style = SLDUtils100.getStyleFromUserStyleElement(element, deviceDPI);
            } catch (Exception e) {
                logger.warn(resourceManager.getMessage("WMSLayerStyleHelper.getStylePreDefined.exception", name, e
                        .getMessage()));
                continue;
            }
            if (style == null) {
                logger.warn(resourceManager.getMessage("WMSLayerStyleHelper.getStylePreDefined.return.null", name));
            } else {
                styleCache.put(name, style);
            }
        }
    }

    /**
     * Tries name plus a counter from styleCache.size()-1 down to 0 and returns the first free one.
     * For example, with 2 cached styles it tries "Default Style1" and then "Default Style0". An
     * empty cache skips the loop and falls back to the identity-hash suffix.
     */
    private String uniqueStyleName(String name) {
        // 从尾部开始查找唯一的style名
        for (int i = styleCache.size() - 1; i > -1; i--) {
            String candidate = name + i;
            if (!styleCache.containsKey(candidate)) {
                return candidate;
            }
        }
        return appendIdentityHash(name);
    }

    /**
     * Each dataset type maps to one configured file array; any other type, or an empty or missing
     * array, yields an empty array, which the caller treats as nothing to attach.
     */
    private UserStyleElement[] loadStyleElements(DatasetType type) {
        // 根据图层数据集类型加载对应的style
        if (DatasetType.POINT.equals(type) && sldConfig.pointStyles != null && sldConfig.pointStyles.length > 0) {
            return loadUserStyles(sldConfig.pointStyles);
        }

        if (DatasetType.LINE.equals(type) && sldConfig.lineStyles != null && sldConfig.lineStyles.length > 0) {
            return loadUserStyles(sldConfig.lineStyles);
        }

        if (DatasetType.REGION.equals(type) && sldConfig.polygonStyles != null && sldConfig.polygonStyles.length > 0) {
            return loadUserStyles(sldConfig.polygonStyles);
        }

        if (DatasetType.TEXT.equals(type) && sldConfig.textStyles != null && sldConfig.textStyles.length > 0) {
            return loadUserStyles(sldConfig.textStyles);
        }

        return new UserStyleElement[] {};
    }

    /**
     * Reads one user style from each file path after resolving it against the application path.
     * Files whose style has no name are skipped, and an empty title is filled with the name. Read
     * or parse errors are logged and that file dropped, so the result can be shorter than the
     * input.
     */
    private static UserStyleElement[] loadUserStyles(String[] sldFiles) {
        if (sldFiles == null || sldFiles.length == 0) {
            return new UserStyleElement[] {};
        }

        List<UserStyleElement> userStyles = new ArrayList<UserStyleElement>();
        UserStyleElement userStyle;
        for (int i = 0; i < sldFiles.length; i++) {
            try {
                String sldFile = Tool.getApplicationPath(sldFiles[i]);
                // try-with-resources closes the file before the parsed style is inspected, whether
                // or not parsing throws.
                try (InputStream contentStream = new FileInputStream(sldFile)) {
                    userStyle = SLDUtils100.getUserStyleElement(contentStream);
                }
                if (userStyle != null) {
                    if (StringUtils.isEmpty(userStyle.getName())) {
                        logger.debug("sld file +" + sldFile + " is invalid. please check it has a valid name.");
                        continue;
                    }
                    if (StringUtils.isEmpty(userStyle.getTitle())) {
                        // 如果title为空，则设置默认的title为Name指定的名字
                        userStyle.setTitle(userStyle.getName());
                    }
                    userStyles.add(userStyle);
                }
            } catch (FileNotFoundException e) {
                logger.warn(e.getMessage());
            } catch (RuntimeException e) {
                logger.warn(e.getMessage());
            } catch (IOException e) {
                logger.warn(e.getMessage());
            }
        }
        return userStyles.toArray(new UserStyleElement[userStyles.size()]);
    }

    /**
     * 解析mapParam中的sld文档，设置mapParam中的图层及样式信息。
     */
    protected Map<String, Object> setWMSMapLayerInfo(WMSMapParameter mapParam, double deviceDPI) {

        // When the request already lists layers, the SLD body is not used to set them here, and an
        // empty map is returned.
        if (mapParam.layers != null && mapParam.layers.length != 0) {
            return new HashMap<String, Object>();
        }

        if (StringUtils.isEmpty(mapParam.sldBody)) {
            return new HashMap<String, Object>();
        }

        // Both calls parse the body in layer-name mode, so styles are keyed by layer name and
        // layerNames keeps document order with each name once.
        SLDBodyParse parse = new SLDBodyParse(mapParam.sldBody, this);
        // 获取所有的Style,key为图层名
        Map<String, Object> layerNameOfStyles = parse.getStyleMapWithNames(deviceDPI);
        // 获取所有的图层名
        List<String> layerNames = parse.getLayerNames(deviceDPI);

        // 加上唯一标识符作为key的样式Map
        Map<String, Object> identityHashOfStyles = new HashMap<String, Object>();
        List<String> styleIdentityList = new ArrayList<String>();

        // 将图层名解析出来放到layers数组中,并保证每个style名字不同
        mapParam.layers = layerNames.toArray(new String[layerNames.size()]);
        String styleIdentityName;
        // The style key for each layer is the layer name plus an identity-hash suffix, and it is
        // stored at the same index in mapParam.styles, so styles[i] always pairs with layers[i];
        // the returned map is keyed by those same strings.
        for (int i = 0; i < layerNames.size(); i++) {
            styleIdentityName = appendIdentityHash(mapParam.layers[i]);
            styleIdentityList.add(styleIdentityName);
            identityHashOfStyles.put(styleIdentityName, layerNameOfStyles.get(mapParam.layers[i]));
        }
        // 加入唯一标识符的style放到styles数组中
        mapParam.styles = styleIdentityList.toArray(new String[styleIdentityList.size()]);

        return identityHashOfStyles;
    }

    /**
     * The suffix is the identity hash of this String object, not of its text. Two equal names held
     * in different objects can get different suffixes, and uniqueness is not guaranteed. For
     * example, "Roads" with a hash of 12345678 becomes "Roads12345678".
     */
    private String appendIdentityHash(String name) {
        return name + System.identityHashCode(name);
    }

    /**
     * Builds a map of the named user styles in the SLD, keyed by style name, and lays the
     * identity-keyed styles from setWMSMapLayerInfo over it; those win on a key clash because of
     * putAll. It then resolves each requested style by its style name. Nothing happens when the
     * request has no layers.
     */
    protected void setMapParameterStyleInfo(WMSMapParameter parameter, WMSParameter wmsParam,
            Map<String, Object> tempStyleIdentityHashOfStyles, double deviceDPI) throws OGCException {

        SLDBodyParse parse = null;
        if (!StringUtils.isEmpty(parameter.sldBody)) {
            parse = new SLDBodyParse(parameter.sldBody, this);
        }

        if (parameter.layers != null && parameter.layers.length != 0) {
            Map<String, Object> mapStyles = new HashMap<String, Object>();
            if (parse != null) {
                mapStyles = parse.getStyleMap(deviceDPI);
            }
            mapStyles.putAll(tempStyleIdentityHashOfStyles);
            setMapParameterStyleInfo(parameter, wmsParam, mapStyles, false);
        }
    }

    /**
     * Uses the same map building as the method above but returns the map instead of applying it;
     * when the request has no layers, the given map itself is returned.
     */
    public Map<String, Object> getStyleAndQueryParameter(WMSMapParameter parameter, WMSParameter wmsParam,
            Map<String, Object> tempStyleIdentityHashOfStyles, double sysDpi) {

        SLDBodyParse parse = null;
        if (!StringUtils.isEmpty(parameter.sldBody)) {
            parse = new SLDBodyParse(parameter.sldBody, this);
        }

        if (parameter.layers != null && parameter.layers.length != 0) {
            Map<String, Object> mapStyles = new HashMap<String, Object>();
            if (parse != null) {
                mapStyles = parse.getStyleMap(sysDpi);
            }
            mapStyles.putAll(tempStyleIdentityHashOfStyles);
            return mapStyles;
        }
        return tempStyleIdentityHashOfStyles;
    }

    /**
     * Wraps one SLD body. In layer-name mode it keys one usable style per named layer by layer
     * name. In style-name mode it keys every named user style from named and user layers by style
     * name.
     */
    static class SLDBodyParse {
        private String sldBody;
        private Map<String, Object> styleMap = new HashMap<String, Object>();// 所有的style的Map.key为图层名
        private List<String> layerNames = null;// layer name 数组
        private WMSLayerStyleHelper helper = null;// 用于获取预定义样式

        private boolean parsed = false;

        SLDBodyParse(String sldBody, WMSLayerStyleHelper helper) {
            this.sldBody = sldBody;
            this.styleMap.clear();
            this.layerNames = null;
            this.helper = helper;
            this.parsed = false;
        }

        Map<String, Object> getStyleMap(double deviceDPI) {
            parseStyles(false, deviceDPI);
            return this.styleMap;
        }

        List<String> getLayerNames(double deviceDPI) {
            if (!parsed) {
                parseStyles(true, deviceDPI);
            }
            return this.layerNames;
        }

        Map<String, Object> getStyleMapWithNames(double deviceDPI) {
            parseStyles(true, deviceDPI);
            return this.styleMap;
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        private void parseStyles(boolean needNames, double deviceDPI) {
            // The body is encoded as UTF-8 and parsed again on every call, so each public getter
            // reparses.
            InputStream contentStream = new ByteArrayInputStream(sldBody.getBytes(StandardCharsets.UTF_8));

            // The list can mix JAXB elements (NamedLayerElement, UserLayerElement) with GeoTools
            // objects (NamedLayerImpl, UserLayerImpl), which is why both kinds are handled.
            List objectXmlList = SLDUtils100.getNamedLayerUserLayerList(contentStream);

            if (needNames) {
                layerNames = new ArrayList<String>();
            }

            String layerName;
            for (Object objectXml : objectXmlList) {
                if (needNames) {
                    // In layer-name mode only named layers give names; user layers and null
                    // entries are only logged at debug level and skipped.
                    if (objectXml instanceof NamedLayerElement || objectXml instanceof NamedLayerImpl) {
                        if (objectXml instanceof NamedLayerElement) {
                            NamedLayerElement namedLayer = (NamedLayerElement) objectXml;
                            layerName = namedLayer.getName();
                            // Empty names and names already taken are skipped, so the first named
                            // layer with a given name wins.
                            if (StringUtils.isEmpty(layerName) || layerNames.contains(layerName)) {
                                continue;
                            }
                            // The first style that resolves wins, with a named style looked up in
                            // the helper's cache and a user style compiled. A layer none of whose
                            // styles resolve is left out of layerNames entirely.
                            for (Object styleOrUserstyle : namedLayer.getNamedStyleOrUserStyle()) {
                                if (styleOrUserstyle instanceof NamedStyleElement) {
                                    String predfinedStyle = ((NamedStyleElement) styleOrUserstyle).getName();
                                    Object style = helper.getPredefinedStyle(predfinedStyle);
                                    if (style != null) {
                                        styleMap.put(layerName, style);
                                        layerNames.add(layerName);
                                        break; //预定义style只取一个
                                    }
                                } else if (styleOrUserstyle instanceof UserStyleElement) {
                                    Object style = SLDUtils100.getStyleFromUserStyleElement(
                                            (UserStyleElement) styleOrUserstyle, deviceDPI);
                                    if (style != null) {
                                        styleMap.put(layerName, style);
                                        layerNames.add(layerName);
                                        break;
                                    }
                                }
                            }
                        } else if (objectXml instanceof NamedLayerImpl) {
                            NamedLayerImpl namedLayer = (NamedLayerImpl) objectXml;
                            layerName = namedLayer.getName();

                            // Unlike the JAXB branch there is no break here, so each style that
                            // resolves overwrites the previous one and the last one wins; the
                            // contains check keeps the name listed once.
                            if (StringUtils.isNotEmpty(layerName) && !layerNames.contains(layerName)) {
                                for (org.geotools.styling.Style style : namedLayer.getStyles()) {
                                    if (style instanceof NamedStyleImpl) {
                                        String predfinedStyle = ((NamedStyleImpl) style).getName();
                                        Object styleIns = helper.getPredefinedStyle(predfinedStyle);
                                        if (styleIns != null) {
                                            styleMap.put(layerName, styleIns);
                                            if (!layerNames.contains(layerName)) {
                                                layerNames.add(layerName);
                                            }
                                        }
                                    } else if (style instanceof StyleImpl) {
                                        StyleImpl userstyle = (StyleImpl)style;
                                        // Unnamed GeoTools user styles are ignored in this mode as
                                        // well.
                                        if(StringUtils.isEmpty(userstyle.getName())) {
                                            continue;
                                        }
                                        Object styleIns = SLDUtils100.getStyleFromStyle(userstyle, deviceDPI);
                                        if (styleIns != null) {
                                            styleMap.put(layerName, styleIns);
                                            if (!layerNames.contains(layerName)) {
                                                layerNames.add(layerName);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // 跳过不支持的图层元素
                        logger.debug( objectXml==null ? "get a null layerElement.":"unsupport element type of " + objectXml.getClass().getName());
                        continue;
                    }
                } else {
                    // In style-name mode, named-style references are ignored and only named user
                    // styles are kept; a later style with the same name overwrites an earlier one.
                    if (objectXml instanceof NamedLayerElement) {
                        NamedLayerElement namedLayer = (NamedLayerElement) objectXml;

                        for (Object styleOrUserstyle : namedLayer.getNamedStyleOrUserStyle()) {
                            if (styleOrUserstyle instanceof NamedStyleElement) {
                                continue;
                            }
                            if (styleOrUserstyle instanceof UserStyleElement) {
                                String styleName = ((UserStyleElement) styleOrUserstyle).getName();
                                if (StringUtils.isEmpty(styleName)) {
                                    // 如果为空并不加到map中去
                                    continue;
                                }
                                Object style = SLDUtils100.getStyleFromUserStyleElement(
                                        (UserStyleElement) styleOrUserstyle, deviceDPI);
                                if (style != null) {
                                    styleMap.put(styleName, style);
                                }
                            }
                        }
                    } else if (objectXml instanceof NamedLayerImpl) {
                        NamedLayerImpl namedLayer = (NamedLayerImpl) objectXml;
                        for (org.geotools.styling.Style style : namedLayer.getStyles()) {
                            StyleImpl userstyle = (StyleImpl) style;
                            String styleName = userstyle.getName();
                            if (StringUtils.isEmpty(styleName)) {
                                // 如果为空并不加到map中去
                                continue;
                            }
                            Object styleIns = SLDUtils100.getStyleFromStyle(userstyle, deviceDPI);
                            if (styleIns != null) {
                                styleMap.put(styleName, styleIns);
                            }
                        }
                    } else if (objectXml instanceof UserLayerElement) {
                        UserLayerElement namedLayer = (UserLayerElement) objectXml;

                        // The raw-list cast is why rawtypes and unchecked warnings are suppressed
                        // on this method.
                        for (UserStyleElement styleOrUserstyle : (List<UserStyleElement>) (List) namedLayer.getUserStyle()) {
                            String styleName = styleOrUserstyle.getName();
                            if (StringUtils.isEmpty(styleName)) {
                                // 如果为空并不加到map中去
                                continue;
                            }
                            Object style = SLDUtils100.getStyleFromUserStyleElement(styleOrUserstyle, deviceDPI);
                            if (style != null) {
                                styleMap.put(styleName, style);
                            }
                        }
                    } else if (objectXml instanceof UserLayerImpl) {
                        UserLayerImpl namedLayer = (UserLayerImpl) objectXml;
                        for (org.geotools.styling.Style style : namedLayer.getUserStyles()) {
                            StyleImpl userstyle = (StyleImpl) style;
                            String styleName = userstyle.getName();
                            if (StringUtils.isEmpty(styleName)) {
                                // 如果为空并不加到map中去
                                continue;
                            }
                            Object styleIns = SLDUtils100.getStyleFromStyle(userstyle, deviceDPI);
                            if (styleIns != null) {
                                styleMap.put(styleName, styleIns);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 读取用户自定义样式。如果样式是缓存的固定样式，直接使用获取该样式，如果是sld文档中自定义的样式，按xml文档中对应的处理方式而定 若用户指定了替换style-替换用户指定所有图层的style
     * 若部分图层未指定样式-寻找自定义中该图层的样式 若自定义中不含该图层样式-寻找该图层的默认样式
     * 
     * @throws OGCException
     */
    public void setMapParameterStyleInfo(WMSMapParameter wmsMapParam, WMSParameter wmsParameter,
            Map<String, Object> useNameStylePair, boolean isLayerName) throws OGCException {
        // Only the first requested layer's sublayers are styled, so wmsParameter.layers must hold
        // at least one entry.
        LayerCollection subLayers = wmsParameter.layers.get(0).subLayers;

        // 图层的样式数判断
        int maxStyleNum = 0;
        // The number of pairs handled is the smaller of the style and layer counts; for example, 3
        // layers with 2 styles handle 2, and no styles handle none.
        if (wmsMapParam.styles != null && wmsMapParam.styles.length > 0) {
            maxStyleNum = wmsMapParam.styles.length;
            if (maxStyleNum > wmsMapParam.layers.length) {
                maxStyleNum = wmsMapParam.layers.length;
            }
        }

        Object styleValue = null;
        for (int i = 0; i < maxStyleNum; i++) {
            String layerName = wmsMapParam.layers[i];
            for (int j = 0; j < subLayers.size(); j++) {
                // Matching is by substring, so a sublayer such as "Roads@World" matches the
                // requested "Roads"; the first matching sublayer whose style resolves takes it.
                if (!subLayers.get(j).name.contains(layerName)) {
                    continue;
                }
                // 请求中的Default Style直接使用图层默认值
                if (DEFAULT_STYLE_NAME.equals(wmsMapParam.styles[i])) {
                    break;
                }
                // The lookup is keyed by layer name or by style name as isLayerName chooses, and
                // it falls back to the predefined cache by style name.
                if (isLayerName) {
                    styleValue = useNameStylePair.get(layerName);
                } else {
                    styleValue = useNameStylePair.get(wmsMapParam.styles[i]);
                }
                if (styleValue == null) {
                    // 不为空为cache中style name，可以直接使用
                    styleValue = getPredefinedStyle(wmsMapParam.styles[i]);
                }
                if (styleValue != null) {
                    applyStyle(subLayers, j, styleValue, wmsParameter.displayFilter);
                    break;
                }

                // 只要样式名不为空就抛出样式未定义异常
                if (StringUtils.isNotBlank(wmsMapParam.styles[i])) {
                    OGCException e = new OGCException(resourceManager.getMessage(
                            OGCResource.WMSLayerStyleHelper_getStyleDefined_notExist.name(), wmsMapParam.styles[i]));
                    e.setCode("StyleNotDefined");
                    throw e;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void applyStyle(LayerCollection subLayers, int j, Object styleValue, String displayFilter) {
        if (subLayers.get(j) instanceof UGCVectorLayer) {
            if (styleValue instanceof Style) {
                ((UGCVectorLayer) subLayers.get(j)).style = (Style) styleValue;// 替换样式
                return;
            }
            // The map pairs each style with its filter, and the IdentityHashMap check comes before
            // the general Map case below. The base layer is taken before clear(), which drops
            // every sublayer, then one copy per entry is added.
            if (styleValue instanceof IdentityHashMap) {// 复合样式存放的Map
                Iterator<Map.Entry<Style, Object>> it = ((IdentityHashMap<Style, Object>) styleValue).entrySet().iterator();
                UGCVectorLayer baseLayer = (UGCVectorLayer) subLayers.get(j);
                subLayers.clear();

                while (it.hasNext()) {
                    Map.Entry<Style, Object> styleEntry = it.next();
                    Style style = styleEntry.getKey();
                    Object filterObj = styleEntry.getValue();

                    UGCVectorLayer ulayer = (UGCVectorLayer) baseLayer.copy();
                    // The current time plus the running count keeps the copy names apart; for
                    // example, "Roads" at time T gives "RoadsT0" and then "RoadsT1".
                    ulayer.name = ulayer.name + System.currentTimeMillis() + subLayers.size();
                    ulayer.style = style;

                    // A SpatialDisplayFilter value goes to the spatial filter field; any other
                    // value is taken as a string attribute filter.
                    if (filterObj instanceof SpatialDisplayFilter) {//优先使用SpatialDisplayFilter
                        ulayer.spatialDisplayFilter = (SpatialDisplayFilter) filterObj;
                    } else {
                        ulayer.displayFilter = (String) filterObj;
                    }

                    subLayers.add(ulayer);
                }
                return;
            }
            if (styleValue instanceof Theme) {
                UGCThemeLayer themeLayer = new UGCThemeLayer();
                themeLayer.ugcLayerType = UGCLayerType.THEME;
                themeLayer.theme = (Theme) styleValue;
                // For a unique-value theme without a request filter, the filter limits features to
                // the theme's values, with single quotes doubled. For example, expression KIND
                // with items A and O'B gives "KIND in ('A','O''B')".
                if (((Theme) styleValue).type == ThemeType.UNIQUE) {
                    // 如果由标签专题图，先获取值进行查询
                    if (displayFilter == null) {
                        List<String> uniqueValues = new ArrayList<String>();
                        for (int i = 0; i < ((ThemeUnique) styleValue).items.length; i++) {
                            uniqueValues.add("'" + StringUtils.replace(((ThemeUnique) styleValue).items[i].unique, "'", "''") + "'");
                        }
                        themeLayer.displayFilter = ((ThemeUnique) styleValue).uniqueExpression + " in "
                                + "(" + StringUtils.join(uniqueValues.iterator(), ",") + ")";
                    } else {
                        themeLayer.displayFilter = displayFilter;
                    }
                }

                // The theme layer takes the vector layer's display settings and a renamed
                // identity-suffixed name before it replaces the vector layer at the same index.
                copyLayerProperties(themeLayer, (UGCVectorLayer) subLayers.get(j));
                subLayers.set(j, themeLayer);
                return;
            }
            if (styleValue instanceof Map) {
                // 当vectorlayer存在自定义style和sdl文档中的displayFilter
                UGCVectorLayer vLayer = ((UGCVectorLayer) subLayers.get(j));
                Map.Entry<Style, Object> styleEntry = ((IdentityHashMap<Style, Object>) styleValue).entrySet().iterator()
                        .next();
                vLayer.style = styleEntry.getKey();
                vLayer.displayFilter = (String) styleEntry.getValue();
                return;
            }
        } else if (subLayers.get(j) instanceof UGCThemeLayer) {
            // A new theme replaces the old one in place, and the layer gets a fresh
            // identity-suffixed name.
            if (styleValue instanceof Theme) {// 替换专题图
                UGCThemeLayer themeLayer = ((UGCThemeLayer) subLayers.get(j));
                themeLayer.theme = (Theme) styleValue;
                themeLayer.name = appendIdentityHash(themeLayer.name);
                return;
            }
            // A plain style turns the theme layer into a vector layer that takes over its
            // settings.
            if (styleValue instanceof Style) {// 替换样式
                UGCVectorLayer vLayer = new UGCVectorLayer();
                vLayer.ugcLayerType = UGCLayerType.VECTOR;
                vLayer.style = (Style) styleValue;
                copyLayerProperties(vLayer, (UGCThemeLayer) subLayers.get(j));
                subLayers.set(j, vLayer);
            }
        }
    }

    /**
     * Null or blank names return null without logging; a cache miss is logged as a warning and
     * also returns null.
     */
    private Object getPredefinedStyle(String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        Object style = styleCache.get(name);
        if (style == null) {
            logger.warn(resourceManager.getMessage(OGCResource.WMSLayerStyleHelper_getStylePreDefined_notExist
                    .name(), name));
        }
        return style;
    }

    /**
     * Copies the shared layer settings onto a newly built layer. It creates new bounds, sublayer
     * collection, dataset info and join item objects rather than sharing the old references, and
     * leaves null join entries null. The name gets an identity suffix and is reused as the
     * caption, and the layer is always made visible with type UGC.
     */
    private void copyLayerProperties(UGCLayer newLayer, UGCLayer oldLayer) {

        if (oldLayer.bounds == null) {
            newLayer.bounds = null;
        } else {
            newLayer.bounds = new Rectangle2D(oldLayer.bounds);
        }
        newLayer.description = oldLayer.description;
        newLayer.name = appendIdentityHash(oldLayer.name);
        newLayer.caption = newLayer.name;
        newLayer.queryable = oldLayer.queryable;
        if (oldLayer.subLayers == null) {
            newLayer.subLayers = null;
        } else {
            newLayer.subLayers = new LayerCollection(oldLayer.subLayers);
        }

        // 新生成的图层设为可见
        newLayer.visible = true;

        newLayer.completeLineSymbolDisplayed = oldLayer.completeLineSymbolDisplayed;
        newLayer.maxScale = oldLayer.maxScale;
        newLayer.minScale = oldLayer.minScale;
        newLayer.minVisibleGeometrySize = oldLayer.minVisibleGeometrySize;
        newLayer.opaqueRate = oldLayer.opaqueRate;
        newLayer.symbolScalable = oldLayer.symbolScalable;
        newLayer.symbolScale = oldLayer.symbolScale;

        newLayer.type = LayerType.UGC;
        if (oldLayer.datasetInfo == null) {
            newLayer.datasetInfo = null;
        } else {
            newLayer.datasetInfo = oldLayer.datasetInfo.copy();
        }
        newLayer.displayOrderBy = oldLayer.displayOrderBy;
        if (oldLayer.joinItems == null) {
            newLayer.joinItems = null;
        } else {
            newLayer.joinItems = new JoinItem[oldLayer.joinItems.length];
            for (int i = 0; i < oldLayer.joinItems.length; i++) {
                if (oldLayer.joinItems[i] != null) {
                    newLayer.joinItems[i] = new JoinItem(oldLayer.joinItems[i]);
                }
            }
        }
        newLayer.representationField = oldLayer.representationField;
    }
}
