/*
 * Builds a CartoCSS-style VectorStyle from service layer descriptions and the Map they belong to.
 * toCartoCSS walks the layers, skipping nulls and unsupported theme layers, and hands each one to
 * handleLayer. handleLayer registers the layer name in a CartoCSSHolder, runs three fixed handlers
 * (scale filters, overlap and placement settings from the Map, gamma for non-antialiased map
 * layers), then every handler in the set whose canHandle accepts the layer. Sub-layers are
 * converted recursively and attached as inner styles. The handlers share applyStyle for symbol
 * images and opacity, and write filtered child rules for theme items.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.CartoCSS;
import com.torrerio.services.components.commontypes.CartoCSSLayer;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LabelOverLengthMode;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeLabel;
import com.torrerio.services.components.commontypes.ThemeLabelItem;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.util.VectorTileUtil;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class CartoCSSConverter {

    /**
     * Shared by the three add*Symbol methods and by createSymbolParameter, which reads symbol
     * pixel sizes from it.
     */
    private static SymbolStyleToCartoCSSConverter symbolStyleConverter = new SymbolStyleToCartoCSSConverter();
    private static ZoomLevelHandler zoomLevelHandler = new ZoomLevelHandler();
    private static MapStyleHandler mapStyleHandler = new MapStyleHandler();
    private static UgoLayerHandler ugoLayerHandler = new UgoLayerHandler();

    /**
     * A HashSet gives no fixed iteration order, so the handlers filled in below run in an
     * unspecified order and must not rely on each other's output.
     */
    private static Set<CartoCSSHandler> cartoCSSHandlers = Sets.newHashSet();
    private static final String equalsOperator = "=";
    private static final String quote = "\"";
    private static final String greaterOrEqualOperator = ">=";
    private static final String lessOrEqualOperator = "<=";
    private static final String lessOperator = "<";
    private static final String zoomField = "zoom";
    private static final String rgbaPrefix = "rgba";
    private static final String falseText = "false";
    private static final String trueText = "true";
    private static final String dotSeparator = ".";
    private static final String doubleQuote = "\"";

    static {
        cartoCSSHandlers.add(new VectorLayerHandler());
        cartoCSSHandlers.add(new ThemeUniqueLayerHandler());
        cartoCSSHandlers.add(new ThemeRangeLayerHandler());
        cartoCSSHandlers.add(new ThemeLabelLayerHandler());
    }

    /**
     * Returns null only when the array itself is null; otherwise it returns a holder, possibly
     * with no layers, for example when every entry is null or an unsupported theme layer. The map
     * is read for every processed layer, so it must not be null.
     */
    public static VectorStyle toCartoCSS(Layer[] layers, double dpi,Map map) {
        if (layers == null) {
            return null;
        }
        CartoCSSHolder cartoCSSHolder = new CartoCSSHolder();

        for (Layer layer : layers) {
            //当前，已经支持的主题图层有：ThemeUnique、ThemeLabel、ThemeRange 三种
            if (layer == null || layer instanceof UGCThemeLayer && !isSupportedThemeLayer((UGCThemeLayer) layer)) {
                continue;
            }

            // Layers are processed in array order, so the holder receives layer names in the same
            // order.
            handleLayer(cartoCSSHolder, layer, dpi, map);
        }
        return cartoCSSHolder;

    }

    /**
     * A theme layer with no theme is skipped, as is any theme type other than the three cases
     * below.
     */
    private static boolean isSupportedThemeLayer(UGCThemeLayer layer) {
        if (layer.theme == null) {
            return false;
        }
        switch (layer.theme.type) {
            case UNIQUE:
            case LABEL:
            case RANGE: {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the single layer in an array, so a null layer yields an empty holder rather than null;
     * handleLayer relies on this when converting sub-layers.
     */
    public static VectorStyle toCartoCSS(Layer layer, double dpi, Map map) {
        return toCartoCSS(new Layer[]{layer}, dpi, map);
    }

    //处理图层样式
    private static void handleLayer(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map) {
        if (layer == null) {
            return;
        }
        // The layer name is registered first because every handler below looks up or writes to the
        // holder by this same name.
        cartoCSSHolder.addLayer(layer.name);
        /// 处理当前可见比例尺
        if (zoomLevelHandler.canHandle(layer)) {
            zoomLevelHandler.handle(cartoCSSHolder, layer, dpi, map);
        }
        // 处理压盖、自动避让
        mapStyleHandler.handle(cartoCSSHolder, layer, dpi, map);
        // 处理UGO线，如果图层不平滑显示
        ugoLayerHandler.handle(cartoCSSHolder, layer, dpi, map);
        // Type-specific handlers run after the shared ones; each checks canHandle itself, so a
        // layer matching none of them keeps only the shared settings.
        for (CartoCSSHandler cartoCSSHandler : cartoCSSHandlers) {
            if (cartoCSSHandler.canHandle(layer)) {
                cartoCSSHandler.handle(cartoCSSHolder, layer, dpi, map);
            }
        }

        if (layer.subLayers != null && layer.subLayers.size() > 0) {
            for (int i = 0; i < layer.subLayers.size(); i++) {
                // Each sub-layer becomes its own holder, built by the same conversion, and is
                // nested under the parent layer's name.
                cartoCSSHolder.addInnerStyle(layer.name, toCartoCSS(layer.subLayers.get(i), dpi, map));
            }
        }

    }

    //处理样式
    private static void applyStyle(CartoCSS cartoCSS, String layerName, Style style, double dpi, Map map) {
        // A null style (for example a theme without a default style) or a blank layer name writes
        // nothing at all, not even opacity.
        if (style == null || StringUtils.isBlank(layerName)) {
            return;
        }
        // Line, fill and point symbols are each tried in turn; each falls back to a rendered PNG
        // symbol only when the converter could not express that symbol directly.
        addLineSymbol(cartoCSS, layerName, style, dpi, map);
        addFillSymbol(cartoCSS, layerName, style, dpi, map);
        addPointSymbol(cartoCSS, layerName, style, dpi, map);
        // fillOpaqueRate is a percentage: 60 gives "0.6" and 100 gives "1.0", applied to both
        // plain and patterned polygon fills.
        String opacity = String.valueOf(style.fillOpaqueRate / 100.0);
        cartoCSS.addStyle("polygon-opacity", opacity);
        cartoCSS.addStyle("polygon-pattern-opacity", opacity);
    }

    //处理线样式符号
    private static void addLineSymbol(CartoCSS cartoCSS, String layerName, Style style, double dpi, Map map) {
        // handleSymbolStyle returns true when it has written the line symbol into the CartoCSS
        // itself; only when it returns false is an image reference built.
        if (!symbolStyleConverter.handleSymbolStyle(cartoCSS, ResourceType.SYMBOLLINE, style, map, dpi)) {
            ResourceParameter symbolParameter = createSymbolParameter(ResourceType.SYMBOLLINE,style,map,dpi);
            StringBuilder backgroundBuilder = new StringBuilder();
            // The reference has the form url(<symbol info>.png), where the symbol info string
            // comes from VectorTileUtil for this layer name and resource parameter.
            backgroundBuilder.append("url").append("(").
                    append(VectorTileUtil.getVectorStyleSymbolInfoStr(new VectorTileUtil.VectorStyleSymbolInfo(layerName, symbolParameter)))
                    .append(dotSeparator).append(OutputFormat.PNG.name().toLowerCase()).append(")");
            // 记录自定义符号信息 resourceId - styleInfo
            cartoCSS.addSymbol(symbolParameter);
            cartoCSS.addStyle("line-pattern-file", backgroundBuilder.toString());
        }

    }

    //处理点样式符号
    private static void addPointSymbol(CartoCSS cartoCSS, String layerName, Style style, double dpi, Map map) {

        // Same pattern as the line symbol, for marker symbols, written to point-file.
        if (!symbolStyleConverter.handleSymbolStyle(cartoCSS, ResourceType.SYMBOLMARKER, style, map, dpi)) {
            ResourceParameter symbolParameter = createSymbolParameter(ResourceType.SYMBOLMARKER,style,map,dpi);
            StringBuilder backgroundBuilder = new StringBuilder();
            backgroundBuilder.append("url").append("(").
                    append(VectorTileUtil.getVectorStyleSymbolInfoStr(new VectorTileUtil.VectorStyleSymbolInfo(layerName, symbolParameter)))
                    .append(dotSeparator).append(OutputFormat.PNG.name().toLowerCase()).append(")");
            // 记录自定义符号信息 resourceId - styleInfo
            cartoCSS.addSymbol(symbolParameter);
            cartoCSS.addStyle("point-file", backgroundBuilder.toString());
        }
    }

    //处理面样式符号
    private static void addFillSymbol(CartoCSS cartoCSS, String layerName, Style style, double dpi, Map map) {

        // Same pattern as the line symbol, for fill symbols, written to polygon-pattern-file.
        if (!symbolStyleConverter.handleSymbolStyle(cartoCSS, ResourceType.SYMBOLFILL, style, map, dpi)) {
            ResourceParameter symbolParameter = createSymbolParameter(ResourceType.SYMBOLFILL,style,map,dpi);
            StringBuilder backgroundBuilder = new StringBuilder();
            backgroundBuilder.append("url").append("(").
                    append(VectorTileUtil.getVectorStyleSymbolInfoStr(new VectorTileUtil.VectorStyleSymbolInfo(layerName, symbolParameter)))
                    .append(dotSeparator).append(OutputFormat.PNG.name().toLowerCase()).append(")");
            // 记录自定义符号信息 resourceId - styleInfo
            cartoCSS.addSymbol(symbolParameter);
            cartoCSS.addStyle("polygon-pattern-file", backgroundBuilder.toString());
        }
    }

    //构造点、线、面符号的资源参数
    static ResourceParameter createSymbolParameter(ResourceType type, Style style, Map map, double dpi) {
        ResourceParameter symbolParameter = new ResourceParameter();
        symbolParameter.type = type;

        Point2D symbolPixelSize = symbolStyleConverter.getSymbolPixelSize(type, style, map, dpi);
        if (symbolPixelSize != null) {
            // Sizes are truncated toward zero by the int cast, so a 31.7 by 20.2 pixel symbol
            // becomes 31 wide by 20 high.
            symbolParameter.height = (int) symbolPixelSize.y;
            symbolParameter.width = (int) symbolPixelSize.x;
        } else {
            // 未取得符号像素大小时使用默认值
            symbolParameter.height = 64;
            symbolParameter.width = 64;
        }
        symbolParameter.style = style;
        symbolParameter.outputOption = new ImageOutputOption();
        symbolParameter.outputOption.transparent = true;
        symbolParameter.outputOption.format = OutputFormat.PNG;
        symbolParameter.mapName = map.getName();
        return symbolParameter;
    }

    //按图层名称查找地图中的图层
    private static com.torrerio.mapping.Layer findMapLayer(String layerName, Map map) {
        // Returns null when the map has no layer collection; otherwise the lookup is by exact
        // layer name.
        Layers layers = map.getLayers();
        if (layers == null) {
            return null;
        }
        return layers.get(layerName);
    }

    //将颜色转换为 rgba 字符串，颜色为空时使用白色
    static String toRgbaString(Color color) {
        // A null color becomes opaque white, so the result is then "rgba(255,255,255,1.0)".
        Color forUseColor = color == null ? new Color(255, 255, 255, 255) : color;
        StringBuilder foreColorBuilder = new StringBuilder(rgbaPrefix);
        // Red, green and blue stay as integers while alpha is scaled to 0..1; for example alpha
        // 128 gives about 0.502.
        foreColorBuilder.append("(").append(forUseColor.getRed()).append(",").
                append(forUseColor.getGreen()).append(",").
                append(forUseColor.getBlue()).append(",").
                append(forUseColor.getAlpha() / 255.0).append(")");
        return foreColorBuilder.toString();
    }

    /**
     * Adds filters on the zoom field for the layer's scale bounds; a bound of zero or less adds no
     * filter, so a layer with both set to 0 gets none.
     */
    private static void addScaleFilters(UGCMapLayer ugcMapLayer, CartoCSSHolder styleHolder) {
        double maxScale = ugcMapLayer.maxScale;
        double minScale = ugcMapLayer.minScale;

        if (maxScale > 0) {
            // maxScale becomes an upper bound (zoom <= maxScale) and minScale a lower bound (zoom
            // >= minScale); values are written with String.valueOf, so 0.0001 appears as "1.0E-4".
            styleHolder.addFileter(ugcMapLayer.name, zoomField, String.valueOf(maxScale), lessOrEqualOperator);
        }
        if (minScale > 0) {
            styleHolder.addFileter(ugcMapLayer.name, zoomField, String.valueOf(minScale), greaterOrEqualOperator);
        }
    }

    /**
     * Contract for each conversion step: canHandle decides whether handle is called for a layer,
     * and handle writes its output into the holder under the layer's name.
     */
    private interface CartoCSSHandler {
        boolean canHandle(Layer layer);

        void handle(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map);
    }

    /**
     * Applies only to UGCMapLayer instances; handle repeats the type check so it also does nothing
     * when called directly with another layer type.
     */
    private static class ZoomLevelHandler implements CartoCSSHandler {

        @Override
        public boolean canHandle(Layer layer) {
            if (layer instanceof UGCMapLayer) {
                return true;
            }
            return false;
        }

        @Override
        public void handle(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map) {
            if (!(layer instanceof UGCMapLayer)) {
                return;
            }
            addScaleFilters((UGCMapLayer) layer, cartoCSSHolder);
        }
    }

    /**
     * Accepts every layer; its output depends only on the Map, so every layer of the same map gets
     * the same overlap and placement settings.
     */
    private static class MapStyleHandler implements CartoCSSHandler {

        @Override
        public boolean canHandle(Layer layer) {
            return true;
        }

        @Override
        public void handle(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map) {
            // When the map shows overlapping features, text, points, markers and shields may all
            // overlap.
            if (map.isOverlapDisplayed()) {
                cartoCSSHolder.addStyle(layer.name, "text-allow-overlap", trueText);
                cartoCSSHolder.addStyle(layer.name, "point-allow-overlap", trueText);
                cartoCSSHolder.addStyle(layer.name, "marker-allow-overlap", trueText);
                cartoCSSHolder.addStyle(layer.name, "shield-allow-overlap", trueText);
            }

            // With automatic avoidance disabled, "dummy" placement is used; otherwise labels may
            // try six positions around the anchor, east first.
            if (map.isDisableAutoAvoidEffect()) {
                cartoCSSHolder.addStyle(layer.name, "text-placement-type", "dummy");
            } else {
                cartoCSSHolder.addStyle(layer.name, "text-placement-type", "simple");
                cartoCSSHolder.addStyle(layer.name, "text-placements", "\"E,NE,SE,W,NW,SW\"");
            }
        }
    }

    /**
     * Accepts every layer; it writes output only when the Map holds a layer of the same name whose
     * antialiasing is off.
     */
    private static class UgoLayerHandler implements CartoCSSHandler {

        @Override
        public boolean canHandle(Layer layer) {
            return true;
        }

        @Override
        public void handle(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map) {
            com.torrerio.mapping.Layer newLayer = findMapLayer(layer.name,map );
            if (newLayer != null && !newLayer.isAntialias()) {
                // Gamma 0 is written for lines, polygons and polygon patterns, as the string "0".
                String gamma = String.valueOf(0);
                cartoCSSHolder.addStyle(layer.name, "line-gamma", gamma);
                cartoCSSHolder.addStyle(layer.name, "polygon-gamma", gamma);
                cartoCSSHolder.addStyle(layer.name, "polygon-pattern-gamma", gamma);
            }

        }
    }

    /**
     * Only vector layers that VectorTileUtil.support accepts are styled; handle repeats both
     * checks so a direct call with another layer does nothing.
     */
    private static class VectorLayerHandler implements CartoCSSHandler {


        @Override
        public boolean canHandle(Layer layer) {
            if (layer instanceof UGCVectorLayer) {
                if (VectorTileUtil.support(layer)) {

                    return true;
                }
            }
            return false;
        }

        @Override
        public void handle(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map) {
            if (!(layer instanceof UGCVectorLayer)) {
                return;
            }
            if (!VectorTileUtil.support(layer)) {
                return;
            }
            UGCVectorLayer ugcVectorLayer = (UGCVectorLayer) layer;
            Style style = ugcVectorLayer.style;

            CartoCSSLayer cartoCSSLayer = cartoCSSHolder.getCartoCSSLayer(ugcVectorLayer.name);
            // Writes into the layer entry registered by handleLayer; a layer without a style gets
            // no symbol or opacity settings because applyStyle returns early.
            applyStyle(cartoCSSLayer, ugcVectorLayer.name ,style,dpi,map);

        }
    }

    /**
     * Base for the three theme handlers: it accepts any UGCThemeLayer, and subclasses narrow this
     * to one theme class.
     */
    private static abstract class AbstractThemeLayerHandler implements CartoCSSHandler {
        @Override
        public boolean canHandle(Layer layer) {
            if (layer instanceof UGCThemeLayer) {
                return true;
            }
            return false;
        }

        /**
         * Formats a filter value: empty or null input, numbers and true/false in any case are kept
         * bare, anything else is quoted, so "12" stays 12 while abc becomes "abc".
         */
        protected String getStr(String str) {
            if (StringUtils.isEmpty(str)) {
                return str;
            }
            if (NumberUtils.isNumber(str)) {
                return str;
            }
            if (falseText.equalsIgnoreCase(str)) {
                return str;
            }
            if (trueText.equalsIgnoreCase(str)) {
                return str;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(quote).append(str).append(quote);
            return stringBuilder.toString();
        }

        /**
         * Drops everything up to and including the first dot, so "Countries.POP" becomes "POP" and
         * "a.b.c" becomes "b.c"; strings without a dot are returned unchanged.
         */
        protected String handleExpression(String expression) {
            if (StringUtils.isEmpty(expression)) {
                return expression;
            }
            if (expression.contains(dotSeparator)) {
                return StringUtils.substringAfter(expression, dotSeparator);
            }
            return expression;
        }

        /**
         * Callers must have checked that the layer is a UGCThemeLayer, or the cast fails.
         */
        protected Theme getTheme(Layer layer) {
            return ((UGCThemeLayer) layer).theme;
        }
    }

    private static class ThemeUniqueLayerHandler extends AbstractThemeLayerHandler implements CartoCSSHandler {
        @Override
        public boolean canHandle(Layer layer) {
            if (!super.canHandle(layer)) {
                return false;
            }
            if (getTheme(layer) instanceof ThemeUnique) {
                return true;
            }
            return false;
        }

        @Override
        public void handle(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map) {

            Theme theme = getTheme(layer);
            if (!(theme instanceof ThemeUnique)) {
                return;
            }
            ThemeUnique themeUnique = (ThemeUnique) theme;
            // 主题风格和图层自身风格的设置
            CartoCSSLayer cartoCSSLayer = cartoCSSHolder.getCartoCSSLayer(layer.name);
            // The default style goes on the layer itself before any item is examined, so features
            // matching no item still get it.
            applyStyle(cartoCSSLayer, layer.name,themeUnique.defaultStyle,dpi,map);

            // A blank expression or a theme without valid items leaves only the default style.
            if (StringUtils.isBlank(themeUnique.uniqueExpression) || !themeUnique.isHavingValidItems()) {
                return;
            }
            for (ThemeUniqueItem themeUniqueItem : themeUnique.items) {
                // An item without its own style falls back to the theme default; items still
                // without a style, or marked invisible, produce no rule.
                Style style = themeUniqueItem.style == null ? themeUnique.defaultStyle : themeUniqueItem.style;
                if (style == null || !themeUniqueItem.visible) {
                    continue;
                }

                CartoCSS childCartoCSS = new CartoCSS();
                StringBuilder expressionBuilder = new StringBuilder();
                // Each item becomes a child rule filtering "FIELD" = value, with the field
                // stripped of its prefix and the value formatted by getStr; for example expression
                // "T.NAME" and unique value "Oak" give "NAME" = "Oak".
                expressionBuilder.append(quote).append(handleExpression(themeUnique.uniqueExpression)).append(quote);
                childCartoCSS.addFileter(expressionBuilder.toString(), getStr(themeUniqueItem.unique), equalsOperator);
                applyStyle(childCartoCSS, layer.name,style,dpi,map);

                cartoCSSLayer.addInnerStyle(childCartoCSS);
            }
        }
    }

    private static class ThemeRangeLayerHandler extends AbstractThemeLayerHandler implements CartoCSSHandler {
        @Override
        public boolean canHandle(Layer layer) {
            if (!super.canHandle(layer)) {
                return false;
            }
            if (getTheme(layer) instanceof ThemeRange) {
                return true;
            }
            return false;
        }

        @Override
        public void handle(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map) {

            Theme theme = getTheme(layer);
            if (!(theme instanceof ThemeRange)) {
                return;
            }
            ThemeRange themeRange = (ThemeRange) theme;
            // A range theme with no items writes nothing, not even a layer-level style.
            if (themeRange.items == null || themeRange.items.length < 1) {
                return;
            }

            Style defaultStyle = null;
            double minStart = 0;
            List<VectorStyle> childStyles = Lists.newArrayListWithCapacity(16);
            for (ThemeRangeItem themeRangeItem : themeRange.items) {
                if (themeRangeItem.style == null || !themeRangeItem.visible) {
                    continue;
                }
                // The layer-level style comes from the visible item with the smallest start; the
                // first visible item always sets it, and ties keep the earlier item, so starts 10,
                // 0, 0 pick the second item.
                if (defaultStyle == null || minStart > themeRangeItem.start) {
                    defaultStyle = themeRangeItem.style;
                    minStart = themeRangeItem.start;
                }

                CartoCSS childCartoCSS = new CartoCSS();
                StringBuilder expressionBuilder = new StringBuilder();
                expressionBuilder.append(quote).append(handleExpression(themeRange.rangeExpression)).append(quote);
                // Each item matches start <= value < end on the stripped field, so adjacent items
                // such as 0 to 100 and 100 to 200 place a value of 100 only in the second.
                childCartoCSS.addFileter(expressionBuilder.toString(), String.valueOf(themeRangeItem.start), greaterOrEqualOperator);
                childCartoCSS.addFileter(expressionBuilder.toString(), String.valueOf(themeRangeItem.end), lessOperator);
                applyStyle(childCartoCSS, layer.name, themeRangeItem.style,dpi,map);

                childStyles.add(childCartoCSS);
            }
            // Child rules are collected first so the lowest-start style can be applied to the
            // layer before the children are attached.
            CartoCSSLayer cartoCSSLayer = cartoCSSHolder.getCartoCSSLayer(layer.name);
            if (defaultStyle != null) {
                applyStyle(cartoCSSLayer, layer.name, defaultStyle,dpi,map);
            }

            for (int i = 0; i < childStyles.size(); i++) {
                cartoCSSLayer.addInnerStyle(childStyles.get(i));

            }
        }
    }

    private static class ThemeLabelLayerHandler extends AbstractThemeLayerHandler implements CartoCSSHandler {
        @Override
        public boolean canHandle(Layer layer) {
            if (!super.canHandle(layer)) {
                return false;
            }
            if (getTheme(layer) instanceof ThemeLabel) {
                return true;
            }
            return false;
        }

        @Override
        public void handle(CartoCSSHolder cartoCSSHolder, Layer layer, double dpi, Map map) {
            if (!(layer instanceof UGCThemeLayer)) {
                return;
            }
            Theme theme = getTheme(layer);
            if (!(theme instanceof ThemeLabel)) {
                return;
            }
            ThemeLabel labelTheme = (ThemeLabel) theme;

            UGCThemeLayer ugcThemeLayer = (UGCThemeLayer) layer;

            // 线数据集上的标签为线标签，其余为点标签
            boolean pointLabel = true;
            DatasetInfo datasetInfo = ugcThemeLayer.datasetInfo;
            if (datasetInfo != null && datasetInfo.type == DatasetType.LINE) {
                pointLabel = false;
            }

            CartoCSSLayer cartoCSS = cartoCSSHolder.getCartoCSSLayer(layer.name);

            StringBuilder labelExpressionBuilder = new StringBuilder();
            // The label text is the stripped field wrapped in brackets and quotes, so "T.NAME"
            // becomes "[NAME]" in quotes.
            labelExpressionBuilder.append(quote).append("[").append(handleExpression(labelTheme.labelExpression)).append("]").append(quote);

            cartoCSS.addStyle("text-name", labelExpressionBuilder.toString());
            // Only NEWLINE mode enables wrapping, using maxLabelLength as the wrap width.
            if (labelTheme.labelOverLengthMode == LabelOverLengthMode.NEWLINE) {
                cartoCSS.addStyle("text-wrap-before", "true");
                cartoCSS.addStyle("text-wrap-width", String.valueOf(labelTheme.maxLabelLength));
            }
            // 线标签沿线放置
            if (!pointLabel) {
                cartoCSS.addStyle("text-placement", "line");
            }

            // These settings run after MapStyleHandler, which has already written text placement
            // for the same layer from the Map.
            if (labelTheme.overlapAvoided) {
                cartoCSS.addStyle("text-placement-type", "simple");
                cartoCSS.addStyle("text-placements", "\"E,NE,SE,W,NW,SW\"");
            } else {
                cartoCSS.addStyle("text-placement-type", "dummy");
            }

            // 重复标注的设置
            if (labelTheme.repeatedLabelAvoided && labelTheme.repeatIntervalFixed) {
                cartoCSS.addStyle("text-spacing", String.valueOf((int)Math.ceil(VectorTileUtil.convertMillMeterToPixel(dpi,labelTheme.labelRepeatInterval))));
            }
            if (labelTheme.offsetFixed) {
                // 偏移量为数字时直接换算为像素，否则作为字段表达式输出
                if (NumberUtils.isNumber(labelTheme.offsetX)) {
                    cartoCSS.addStyle("text-dx", String.valueOf((int)Math.ceil(VectorTileUtil.convertMillMeterToPixel(dpi,Double.valueOf(labelTheme.offsetX)))));
                } else {
                    StringBuilder dxBuilder = new StringBuilder();
                    dxBuilder.append(quote).append("[").append(labelTheme.offsetX).append("]").append(quote).append("* ").append(dpi).append(" / 25.4");
                    cartoCSS.addStyle("text-dx",dxBuilder.toString());
                }
                if (NumberUtils.isNumber(labelTheme.offsetY)) {
                    cartoCSS.addStyle("text-dy", String.valueOf((int)Math.ceil(VectorTileUtil.convertMillMeterToPixel(dpi,Double.valueOf(labelTheme.offsetY)))));
                } else {
                    StringBuilder dyBuilder = new StringBuilder();
                    dyBuilder.append(quote).append("[").append(labelTheme.offsetY).append("]").append(quote).append("* ").append(dpi).append(" / 25.4");
                    cartoCSS.addStyle("text-dy",dyBuilder.toString());
                }
            }

            // The uniform style is the default; the lowest-start item style is used only when the
            // uniform style is null.
            TextStyle defaultStyle = labelTheme.uniformStyle;
            double minStart = 0;
            TextStyle minStartStyle = null;
            List<VectorStyle> childStyles = Lists.newArrayList();
            if (labelTheme.isHavingValidItems()) {
                for (ThemeLabelItem labelItem : labelTheme.items) {
                    if (labelItem.style == null || !labelItem.visible) {
                        continue;
                    }
                    // The first visible item is always recorded because minStartStyle is null; after
                    // that only a strictly smaller start replaces it. The uniform style stays the
                    // default and minStartStyle is used only when the uniform style is null.
                    if (minStartStyle == null || minStart > labelItem.start) {
                        minStartStyle = labelItem.style;
                        minStart = labelItem.start;
                    }
                    CartoCSS childCartoCSS = new CartoCSS();

                    StringBuilder expressionBuilder = new StringBuilder();
                    // Like the range theme, the label range expression has any dataset prefix
                    // stripped. Each item matches start <= value < end.
                    expressionBuilder.append(quote).append(handleExpression(labelTheme.rangeExpression)).append(quote);
                    childCartoCSS.addFileter(expressionBuilder.toString(), String.valueOf(labelItem.start), greaterOrEqualOperator);
                    childCartoCSS.addFileter(expressionBuilder.toString(), String.valueOf(labelItem.end), lessOperator);
                    addTextStyle(childCartoCSS, labelItem.style, pointLabel,dpi);
                    childStyles.add(childCartoCSS);
                }
                if (defaultStyle == null) {
                    // Reached only when the theme reports valid items; if none qualify,
                    // minStartStyle stays null and no default is set here.
                    defaultStyle = minStartStyle;
                }
            }
            // Without a uniform style or any usable item, the layer gets the text name and
            // placement settings but no font, size or color.
            if (defaultStyle != null) {
                addTextStyle(cartoCSS, defaultStyle, pointLabel,dpi);
            }
            for (int i = 0; i < childStyles.size(); i++) {
                cartoCSS.addInnerStyle(childStyles.get(i));
            }
        }

        /**
         * Translates a text style into text properties; sizes given in millimetres are converted
         * with the given dpi.
         */
        private void addTextStyle(CartoCSS cartoCSS, TextStyle style, boolean pointLabel,double dpi) {
            StringBuilder fontNameBuilder = new StringBuilder();
            fontNameBuilder.append(quote).append(style.fontName).append(quote);
            cartoCSS.addStyle("text-face-name", fontNameBuilder.toString());
            // A width of zero or less falls back to the height; the size is the average of the
            // two, so height 4 and width 0 give 4, while height 4 and width 6 give 5 before
            // conversion.
            double fontWidth = style.fontWidth <= 0 ? style.fontHeight : style.fontWidth;
            double fontSize = (style.fontHeight + fontWidth) / 2;

            cartoCSS.addStyle("text-size", String.valueOf((int)Math.ceil(VectorTileUtil.convertMillMeterToPixel(dpi,fontSize))));
            cartoCSS.addStyle("text-fill", toRgbaString(style.foreColor));
            // Opacity repeats the color's alpha on a 0..1 scale; a null color gives 1.
            cartoCSS.addStyle("text-opacity", String.valueOf(style.foreColor == null ? 1 : style.foreColor.getAlpha() / 255.0));

            // Rotation is written only for point labels and only when nonzero; line labels follow
            // the line instead.
            if (style.rotation != 0 && pointLabel) {
                cartoCSS.addStyle("text-orientation", String.valueOf(style.rotation));
            }
            if (style.bold) {
                cartoCSS.addStyle("text-bold", String.valueOf(style.bold));
            }
            if (style.underline) {
                cartoCSS.addStyle("text-underline", String.valueOf(style.underline));
            }
            if (style.strikeout) {
                cartoCSS.addStyle("text-crossline", String.valueOf(style.strikeout));
            }
            if (style.italic) {
                cartoCSS.addStyle("text-italic", String.valueOf(style.italic));
                cartoCSS.addStyle("text-italic-angle", String.valueOf(style.italicAngle));
            }
            if (style.shadow) {
                cartoCSS.addStyle("text-shadow", String.valueOf(style.shadow));
            }
            if (style.sizeFixed) {
                cartoCSS.addStyle("text-size-fixed", String.valueOf(style.sizeFixed));
            }
            // An opaque background takes precedence over an outline; each uses the background
            // color for the halo, with borderSpacingWidth or outlineWidth as the radius.
            if (style.backOpaque) {
                cartoCSS.addStyle("text-halo-fill", toRgbaString(style.backColor));
                //添加属性 prop:   text-halo
                cartoCSS.addStyle("text-halo", String.valueOf(false));
                //添加属性 prop:   text-halo-radius
                cartoCSS.addStyle("text-halo-radius", String.valueOf(style.borderSpacingWidth));
            } else if (style.outline) {
                cartoCSS.addStyle("text-halo-fill", toRgbaString(style.backColor));
                //添加属性 prop:   text-halo
                cartoCSS.addStyle("text-halo", String.valueOf(true));
                //添加属性 prop:   text-halo-radius
                cartoCSS.addStyle("text-halo-radius", String.valueOf(style.outlineWidth));
            }
            handleTextAlign(cartoCSS, style);
        }

        /**
         * A null alignment writes no alignment properties; otherwise it is split into a vertical
         * and a horizontal part.
         */
        public void handleTextAlign(CartoCSS cartoCSS, TextStyle style) {
            if (style.align == null) {
                return;
            }
            // 处理垂直方向的对齐
            switch (style.align) {
                case TOPLEFT:
                case TOPCENTER:
                case TOPRIGHT:
                    cartoCSS.addStyle("text-vertical-alignment", "top");
                    break;
                case BOTTOMLEFT:
                case BOTTOMCENTER:
                case BOTTOMRIGHT:
                // Baseline alignments are grouped with bottom alignment.
                case BASELINELEFT:
                case BASELINECENTER:
                case BASELINERIGHT:
                    cartoCSS.addStyle("text-vertical-alignment", "bottom");
                    break;
                case MIDDLELEFT:
                case MIDDLECENTER:
                case MIDDLERIGHT:
                    cartoCSS.addStyle("text-vertical-alignment", "middle");
                    break;
                // Any alignment constant not listed above falls back to auto.
                default:
                    cartoCSS.addStyle("text-vertical-alignment", "auto");
                    break;
            }

            // 处理水平方向的对齐
            switch (style.align) {
                case TOPLEFT:
                case MIDDLELEFT:
                case BASELINELEFT:
                case BOTTOMLEFT:
                    cartoCSS.addStyle("text-horizontal-alignment", "left");
                    break;
                case TOPCENTER:
                case MIDDLECENTER:
                case BASELINECENTER:
                case BOTTOMCENTER:
                    // Centered alignments are written as "middle" for the horizontal part as well.
                    cartoCSS.addStyle("text-horizontal-alignment", "middle");
                    break;
                case TOPRIGHT:
                case MIDDLERIGHT:
                case BASELINERIGHT:
                case BOTTOMRIGHT:
                    cartoCSS.addStyle("text-horizontal-alignment", "right");
                    break;
                default:
                    cartoCSS.addStyle("text-horizontal-alignment", "auto");
                    break;
            }
        }
    }
}
