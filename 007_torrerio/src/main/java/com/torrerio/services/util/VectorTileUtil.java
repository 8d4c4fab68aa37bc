/*
 * Builds vector-tile layer descriptions from a map's layer tree, and reads and writes the small
 * strings those descriptions travel in. A per-sublayer pixel margin (expandPixels) travels in an
 * "expand" string that getDefaultExpands writes as entries like "0:1_16,2_16,1:". getVectorLayers
 * parses that string with parseLayerExpand at two depths. Where no margin is given, it falls back
 * to getDefaultExpandPixels, which sizes the margin from marker size, line width or label type,
 * converted from millimetres at the map's DPI. fromMapParameter ties these steps together, and
 * calculateExpandsAndOrders then groups the resulting layers by margin for one scale. Symbol
 * descriptions are round-tripped through a "__"-separated text form, and name filters collect the
 * sublayers of one named top-level layer.
 */
package com.torrerio.services.util;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.ThemeLabel;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class VectorTileUtil {
    /**
     * Tolerance used by isNearlyEqual; a minScale or maxScale counts as unset only when
     * Tool.equal, with this tolerance, treats it as zero.
     */
    private static final double EQUAL_TOLERANCE = 1E-20;
    /**
     * Separates the six fields of the symbol text form, e.g.
     * "SYMBOLLINE__roads__32__16__false__12345"; a layer name containing "__" is split into extra
     * fields and shifts every later one.
     */
    private static final String FIELD_SEPARATOR = "__";
    /**
     * Matches one top-level entry "index[_pixels]:expression" that starts the string or follows a
     * comma: group 2 is the optional "_pixels" and group 3 the sublayer list. The lazy group 3
     * stops at the first comma followed by a token ending in a colon, i.e. the next top-level
     * entry. Example for index 0 in "0:1_16,3_16,1:,:": group 3 is "1_16,3_16".
     */
    private static final String EXPAND_PATTERN_FORMAT = "(?:.*?,)?(%d(_[0-9]+)?:(.*?)),[^,:]*:.*?";
    /**
     * Appended before matching so the last entry is also followed by a ",token:" pair; index 1 in
     * "0:1_16,1:" then still matches, with an empty expression.
     */
    private static final String EXPAND_TERMINATOR = ",:";
    /**
     * Sole search field given to each VectorTileLayer built here.
     */
    private static final String NAME_FIELD = "Name";
    /**
     * Produces one VectorTileLayer per supported sublayer at any depth under each top-level layer,
     * in tree order, with nested children placed before their parent. Each top-level layer i is
     * first matched in parsedExpand at depth 0 to get its sublayer expression and optional margin.
     * Every top-level layer must have non-null subLayers. tileSize is only passed on to
     * getDefaultExpandPixels.
     */
    public static VectorTileLayer[] getVectorLayers(MapParameter mapParameter, String parsedExpand, int tileSize) {
        List<VectorTileLayer> vectorLayers = new ArrayList<VectorTileLayer>();

        for (int i = 0; i < mapParameter.layers.size(); i++) {
            Layer layer = mapParameter.layers.get(i);
            LayerExpand layerExpand = parseLayerExpand(i, 0, parsedExpand, -1);
            appendVectorLayers(vectorLayers, mapParameter, layerExpand, layer, tileSize);
        }

        VectorTileLayer[] layers = new VectorTileLayer[vectorLayers.size()];
        return vectorLayers.toArray(layers);
    }

    /**
     * 将当前比例尺下可见的矢量图层按扩展像素分组，并把图层名按逆序加入图层顺序列表
     * @param vectorTileParameter
     * @param expandLayers
     * @param layersOrder
     * @return 以扩展像素为键的可见矢量图层分组
     */
    public static Map<Integer, List<VectorTileLayer>> calculateExpandsAndOrders (VectorTileParameter vectorTileParameter,
                                                                                 Map<Integer, List<VectorTileLayer>> expandLayers,
                                                                                 List<String> layersOrder){
        // The caller's map is filled in place and returned, so groups from earlier calls are kept
        // and extended. Each visible name is inserted at the front of layersOrder, which reverses
        // the array order: visible layers A, B, C give [C, B, A] ahead of whatever the list
        // already held.
        Map<Integer, List<VectorTileLayer>> scaleToExpandsMap = expandLayers;
        for (int i = 0; i < vectorTileParameter.layers.length; i++) {
            VectorTileLayer layer = vectorTileParameter.layers[i];
            if (isVisibleAtScale(layer, vectorTileParameter.scale)) {
                if (!scaleToExpandsMap.containsKey(layer.expandPixels)) {
                    scaleToExpandsMap.put(layer.expandPixels, new ArrayList<VectorTileLayer>());
                }

                scaleToExpandsMap.get(layer.expandPixels).add(layer);
                layersOrder.add(0 , layer.name);
            }
        }
        return scaleToExpandsMap;
    }

    private static boolean isVisibleAtScale(VectorTileLayer layer, double scale) {
        boolean visible = true;
        // A bound that is (nearly) zero means no bound. Both bounds are exclusive: with minScale
        // 0.0001 and maxScale 0.01, scale 0.001 is visible while 0.0001 or 0.01 is hidden.
        if (!isNearlyEqual(0, layer.minScale) && scale <= layer.minScale) {
            visible = false;
        } else {
            if (!isNearlyEqual(0, layer.maxScale) && scale >= layer.maxScale) {
                visible = false;
            }
        }

        return visible;
    }

    private static boolean isNearlyEqual(double v1, double v2) {
        return Tool.equal(v1, v2, EQUAL_TOLERANCE);
    }

    /**
     * Result of one parseLayerExpand call. depth is 0 for a top-level entry and 1 for a sublayer
     * entry. expandPixel keeps -1, or the inherited default, when no "_pixels" part was found.
     * expression is the sublayer list of a top-level entry, used as the input at depth 1.
     */
    private static class LayerExpand {
        public int depth;
        public int expandPixel = -1;
        public String expression;
    }

    public static Rectangle2D convertClipBounds(Rectangle2D clipBounds, PrjCoordSys srcPrj, PrjCoordSys dstPrj) {
        // Returns the same bounds object without conversion when there is no target system or the
        // target equals the source.
        return null == dstPrj || dstPrj.equals(srcPrj) ? clipBounds : CoordinateConversionTool.convert(clipBounds, srcPrj, dstPrj);
    }

    /**
     * 该方法用来构造{@link VectorTileParameter}对象。
     * <p>
     * 该方法用来根据{@link MapParameter}构造{@link VectorTileParameter}。
     * </p>
     *
     * @param mapParameter 待转换的{@link MapParameter}对象
     * @return {@link VectorTileParameter}
     */
    public static VectorTileParameter fromMapParameter(MapParameter mapParameter) {
        VectorTileParameter target = new VectorTileParameter();

        // prjCoordSys (when present) and visibleScales are assigned directly below, so they are
        // the same objects held by mapParameter.
        target.viewer = new Rectangle(mapParameter.viewer);
        target.viewBounds = new Rectangle2D(mapParameter.viewBounds);

        if (null == mapParameter.prjCoordSys) {
            // A missing coordinate system is replaced by a default PrjCoordSys, so
            // target.prjCoordSys is never null.
            target.prjCoordSys = new PrjCoordSys();
        } else {
            target.prjCoordSys = mapParameter.prjCoordSys;
        }

        target.bounds = new Rectangle2D(mapParameter.bounds);

        target.scale = mapParameter.scale;
        target.cacheEnabled = mapParameter.cacheEnabled;
        target.name = mapParameter.name;
        target.maxScale = mapParameter.maxScale;
        target.minScale = mapParameter.minScale;
        // The tile origin is the top-left corner of the full map bounds.
        target.originPoint = new Point2D(target.bounds.getLeft(), target.bounds.getTop());
        target.visibleScales = mapParameter.visibleScales;

        // expands must be built before layers, because getVectorLayers reads each sublayer's
        // margin from it; tileSize -1 is passed in both calls.
        target.expands = getDefaultExpands(mapParameter, -1);
        target.layers = getVectorLayers(mapParameter, target.expands, -1);
        return target;
    }

    /**
     * Looks the name up among top-level layers and their direct sublayers; an unknown name returns
     * 0, which, unlike the Layer overload, is not raised to the minimum of 2.
     */
    public static int getDefaultExpandPixels(MapParameter mapParameter, String name, int tileSize) {
        Layer layer = findLayerByName(mapParameter, name);
        if (null == layer)
            return 0;
        return getDefaultExpandPixels(mapParameter, layer, tileSize);
    }

    /**
     * Checks top-level layers in order and, for each, its own name before its sublayers' names, so
     * the first hit in that walk wins; layer names must not be null, while a null subLayers is
     * skipped.
     */
    private static Layer findLayerByName(MapParameter mapParameter, String name) {
        for (Layer layerTemp : mapParameter.layers) {
            if (layerTemp.name.equals(name))
                return layerTemp;
            else {
                if (null != layerTemp.subLayers) {
                    Layer subLayerTemp = layerTemp.subLayers.get(name);
                    if (null != subLayerTemp)
                        return subLayerTemp;
                }
            }
        }
        return null;
    }

    /**
     * Margin in pixels: half the marker size for point datasets and half the line width for other
     * non-text vector datasets, converted from millimetres at the map DPI and rounded up. Text
     * datasets and label themes get 16, other themes 2, and any other layer type 0. The result is
     * never below 2. Example at 96 DPI: marker size 4 gives a 2 mm radius, 2 × 96 / 25.4 ≈ 7.56,
     * rounded up to 8.
     */
    public static int getDefaultExpandPixels(MapParameter mapParameter, Layer layer, int tileSize) {
        int expandPixels = 0;
        if (layer instanceof UGCVectorLayer) {
            UGCVectorLayer ugcVectorLayer = (UGCVectorLayer) layer;
            if (ugcVectorLayer.datasetInfo.type.equals(DatasetType.POINT)) {
                double markerRadius = ugcVectorLayer.style.markerSize / 2;
                expandPixels = (int) Math.ceil(convertMillMeterToPixel(mapParameter, markerRadius));
            } else if (ugcVectorLayer.datasetInfo.type.equals(DatasetType.TEXT)) {

                expandPixels = 16;
            } else {
                double lineWith = ugcVectorLayer.style.lineWidth / 2;
                expandPixels = (int) Math.ceil(convertMillMeterToPixel(mapParameter, lineWith));
            }
        } else if (layer instanceof UGCThemeLayer) {
            UGCThemeLayer ugcThemeLayer = (UGCThemeLayer) layer;
            if (ugcThemeLayer.theme instanceof ThemeLabel) {
                expandPixels = 16;
            } else {
                expandPixels = 2;
            }
        }
        if (expandPixels < 2) {
            expandPixels = 2;
        }
        return expandPixels;
    }

    public static double convertMillMeterToPixel(MapParameter mapParameter, double y) {
        return convertMillMeterToPixel(calDPI(mapParameter), y);

    }

    public static double convertMillMeterToPixel(double dpi, double y) {
        // 25.4 is millimetres per inch: 3 mm at 96 DPI is 3 × 96 / 25.4 ≈ 11.34 pixels.
        return y * dpi / 25.4;
    }

    public static double calDPI(MapParameter mapParameter) {
        // 96 DPI applies when the map has no coordinate system; otherwise DPI is derived from the
        // scale and from the resolution, i.e. map units per screen pixel (view bounds width over
        // viewer width) in the system's coordinate unit.
        double dpi = 96;
        if (mapParameter.prjCoordSys != null) {
            Unit unit = mapParameter.prjCoordSys.coordUnit;
            dpi = TileTool.getDpiByScaleAndResolution(mapParameter.scale, mapParameter.viewBounds.width()
                    / mapParameter.viewer.getWidth(), unit);
        }
        return dpi;
    }

    /**
     * Accepts a layer only when its name equals one of the given names.
     */
    private static class NamesLayerFilter implements LayerFilter {

        String[] names;

        NamesLayerFilter(String[] names) {
            this.names = names;
        }

        @Override
        public boolean accept(Layer layer) {
            return ArrayUtils.contains(names, layer.name);
        }
    }

    /**
     * Returns the layers under the top-level layer named workspaceName, which must be a
     * UGCMapLayer with sublayers; otherwise the array is empty. A null or empty names array keeps
     * every layer, otherwise only layers with a listed name are kept. Layer collections are
     * flattened as getLayers does.
     */
    public static Layer[] getLayerByNames(String workspaceName, String[] names, MapParameter mapParameter) {
        LayerFilter layerFilter;
        if (ArrayUtils.isEmpty(names)) {
            layerFilter = new DoNothingLayerFilter();
        } else {
            layerFilter = new NamesLayerFilter(names);
        }
        List<Layer> layers = Lists.newArrayList();

        Layer workspaceLayer = findTopLevelLayer(mapParameter, workspaceName);

        if (workspaceLayer != null && workspaceLayer instanceof UGCMapLayer) {
            UGCMapLayer mapLayer = (UGCMapLayer) workspaceLayer;
            if (mapLayer.subLayers != null) {
                layers = getLayers(mapLayer.subLayers.getLayers(), layerFilter);
            }
        }
        return layers.toArray(new Layer[layers.size()]);
    }

    private interface LayerFilter {
        boolean accept(Layer layer);
    }

    private static class DoNothingLayerFilter implements LayerFilter {

        @Override
        public boolean accept(Layer layer) {
            return true;
        }
    }

    /**
     * Walks only the given list, one level deep. Null entries are skipped, and a UGC layer
     * collection contributes all of its direct sublayers without the filter being applied to them.
     * Any other layer is kept when the filter is null or accepts it. A null or empty list gives an
     * empty list.
     */
    public static List<Layer> getLayers(List<Layer> layers, LayerFilter layerFilter) {
        List<Layer> resultLayers = Lists.newArrayList();
        if (layers != null && !layers.isEmpty()) {
            for (Layer layerTemp : layers) {
                if (layerTemp == null) {
                    continue;
                } else if (layerTemp instanceof UGCLayer
                        && ((UGCLayer) layerTemp).ugcLayerType == UGCLayerType.LAYERCOLLECTION) {
                    if (layerTemp.subLayers == null) {
                        continue;
                    }
                    resultLayers.addAll(layerTemp.subLayers.getLayers());
                } else if (layerFilter == null || layerFilter.accept(layerTemp)) {

                    resultLayers.add(layerTemp);
                }
            }
        }
        return resultLayers;
    }

    /**
     * Searches only the top level, unlike findLayerByName; a null map, layer list or name gives
     * null.
     */
    private static Layer findTopLevelLayer(MapParameter mapParameter, String layerName) {
        if (mapParameter == null || mapParameter.layers == null || layerName == null) {
            return null;
        }

        for (Layer layer : mapParameter.layers) {
            if (layer != null && layerName.equals(layer.name)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Writes "i:" for each top-level layer, followed by "j_16" for each label sublayer j, joined
     * by commas, with a comma between top-level entries too. Example: layer 0 with sublayers
     * [line, text, label theme] and layer 1 with none give "0:1_16,2_16,1:". Non-label sublayers
     * are left out, so their margin later comes from getDefaultExpandPixels.
     */
    public static String getDefaultExpands(MapParameter mapParameter, int tileSize) {
        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < mapParameter.layers.size(); i++) {
            resultBuilder.append(String.format("%d:", i));
            Layer layer = mapParameter.layers.get(i);
            boolean appendSeparator = false;
            for (int j = 0; j < layer.subLayers.size(); j++) {
                Layer subLayer = layer.subLayers.get(j);
                if (isLabelLayer(subLayer)) {
                    if (appendSeparator) {
                        resultBuilder.append(",");
                    }
                    appendSeparator = true;
                    resultBuilder.append(String.format("%d_%d", j, 16));
                }
            }
            if (i < mapParameter.layers.size() - 1) {
                resultBuilder.append(",");
            }
        }
        return resultBuilder.toString();
    }

    /**
     * A sublayer counts as a label layer when it is a text-dataset vector layer or a theme layer
     * whose theme is a ThemeLabel.
     */
    private static boolean isLabelLayer(Layer subLayer) {
        if (subLayer instanceof UGCVectorLayer) {
            UGCVectorLayer vectorLayer = (UGCVectorLayer) subLayer;
            if (vectorLayer.datasetInfo.type.equals(DatasetType.TEXT)) {
                return true;
            }
        }
        if (subLayer instanceof UGCThemeLayer) {
            UGCThemeLayer themeLayer = (UGCThemeLayer) subLayer;
            return themeLayer.theme instanceof ThemeLabel;
        }
        return false;
    }

    /**
     * Returns a LayerExpand whose expandPixel is defaultValue and whose expression is null in
     * three cases: parsedExpand is null or empty, nothing matches, or expandDepth is neither 0 nor
     * 1.
     */
    private static LayerExpand parseLayerExpand(int layerIndex, int expandDepth, String parsedExpand,
                                                int defaultValue) {
        /*
         * 深度 0 匹配顶层图层的 "序号[_像素]:表达式" 项，深度 1 匹配该表达式中子图层的 "序号[_像素]" 项
         */
        LayerExpand layerExpand = new LayerExpand();

        layerExpand.depth = expandDepth;
        layerExpand.expandPixel = defaultValue;
        if (StringUtils.isEmpty(parsedExpand)) {
            return layerExpand;
        }

        if (expandDepth == 0) {
            Pattern pattern = Pattern.compile(String.format(EXPAND_PATTERN_FORMAT, layerIndex));
            Matcher matcher = pattern.matcher(parsedExpand + EXPAND_TERMINATOR);

            if (!matcher.matches()) {
                return layerExpand;
            }

            // Group 2 is "_N"; substring(1) drops the underscore, so "_8" gives 8.
            String layerExpands = matcher.group(2);
            if (!StringUtils.isEmpty(layerExpands)) {
                layerExpand.expandPixel = Integer.parseInt(layerExpands.substring(1));
            }
            layerExpand.expression = matcher.group(3);

        } else if (expandDepth == 1) {
            // Finds sublayer index layerIndex at the start or after a comma; (?![0-9]) stops index
            // 1 from matching the start of an entry such as "12_16". Group 1 is the optional "_N"
            // and group 2 whatever follows up to the next comma. Example: index 3 in "1_16,3_16,:"
            // gives 16, while index 2 there does not match and keeps the default.
            Pattern pattern = Pattern.compile(String.format("(?:.*?,)?%d(?![0-9])(_[0-9]+)?([^,]*),*.*", layerIndex));
            Matcher matcher = pattern.matcher(parsedExpand + EXPAND_TERMINATOR);

            if (!matcher.matches()) {
                return layerExpand;
            }

            String layerExpands = matcher.group(1);
            if (!StringUtils.isEmpty(layerExpands)) {
                layerExpand.expandPixel = Integer.parseInt(layerExpands.substring(1));
            }
            layerExpand.expression = matcher.group(2);
        }
        return layerExpand;
    }

    private static void appendVectorLayers(List<VectorTileLayer> vectorLayers, MapParameter mapParameter,
                                           LayerExpand layerExpand, Layer layer, int tileSize) {
        // A child that has its own sublayers is handled recursively first. The recursion uses the
        // same top-level expression, with indices taken from positions in that child's own list,
        // so nested layers come before their parent in vectorLayers.
        for (int i = 0; i < layer.subLayers.size(); i++) {
            Layer subLayer = layer.subLayers.get(i);
            if (subLayer.subLayers != null && subLayer.subLayers.size() > 0) {
                appendVectorLayers(vectorLayers, mapParameter, layerExpand, subLayer, tileSize);
            }
            if (support(subLayer)) {

                // The sublayer's margin is looked up in the top-level expression by its index i.
                // It falls back to the top-level "_N" margin and, when that is still -1, to
                // getDefaultExpandPixels.
                LayerExpand layerExpandTemp = parseLayerExpand(i, layerExpand.depth + 1, layerExpand.expression, layerExpand.expandPixel);
                int expandPixels = layerExpandTemp.expandPixel;
                if (expandPixels < 0) {
                    expandPixels = getDefaultExpandPixels(mapParameter, subLayer, tileSize);
                }

                VectorTileLayer vectorTileLayer = new VectorTileLayer();
                vectorTileLayer.name = subLayer.name;
                vectorTileLayer.expandPixels = expandPixels;
                // Scale bounds are copied only from UGCMapLayer sublayers; others keep whatever
                // VectorTileLayer initialises them to.
                if (subLayer instanceof UGCMapLayer) {
                    vectorTileLayer.minScale = ((UGCMapLayer) subLayer).minScale;
                    vectorTileLayer.maxScale = ((UGCMapLayer) subLayer).maxScale;
                }
                vectorTileLayer.searchFields = new String[]{NAME_FIELD};
                vectorLayers.add(vectorTileLayer);
            }
        }
    }

    /**
     * A UGC layer is supported only when it is visible and its dataset is one of six types (point,
     * text, line, region, network point, network); any other layer is supported when it is
     * queryable.
     */
    public static boolean support(Layer layer) {
        boolean queryable = true;
        if (layer instanceof UGCLayer) {
            UGCLayer ugcLayer = (UGCLayer) layer;

            queryable = ArrayUtils.contains(
                    new DatasetType[]{DatasetType.POINT, DatasetType.TEXT, DatasetType.LINE, DatasetType.REGION,
                            DatasetType.NETWORKPOINT, DatasetType.NETWORK}, ugcLayer.datasetInfo.type)
                    && ugcLayer.visible;
        } else {
            queryable = layer.queryable;
        }

        return queryable;

    }

    /*
     * 参数样式的哈希值，未设置样式时使用默认样式
     */
    private static int styleHashCode(ResourceParameter parameter) {
        Style style = parameter.style;
        if (null == style)
            style = new Style();
        return style.hashCode();
    }

    /**
     * Reads the form written by getVectorStyleSymbolInfoStr: type, layer name, width, height,
     * transparency, style hash. Example: "SYMBOLLINE__roads__32__16__false__12345" gives type
     * SYMBOLLINE, layer roads, 32 × 16, opaque, hash 12345. A blank string returns a result with a
     * null resourceParameter. Missing trailing fields keep PNG, transparent and hash 0. An unknown
     * type or a non-numeric number throws.
     */
    public static VectorStyleSymbolInfo parseVectorStyleSymbolInfoStr(String parseTxt) {
        VectorStyleSymbolInfo result = new VectorStyleSymbolInfo();
        if (StringUtils.isBlank(parseTxt))
            return result;
        String[] vectorStyleSymbolInfoFields = parseTxt.split(FIELD_SEPARATOR);
        result.resourceParameter = new ResourceParameter();
        result.resourceParameter.outputOption = new ImageOutputOption();
        result.resourceParameter.outputOption.transparent = true;
        result.resourceParameter.outputOption.format = OutputFormat.PNG;
        for (int i = 0; i < vectorStyleSymbolInfoFields.length; i++) {
            if (i == 0) {
                result.resourceParameter.type = Enum.valueOf(ResourceType.class, vectorStyleSymbolInfoFields[i]);
            } else if (i == 1) {
                result.layerName = vectorStyleSymbolInfoFields[i];
            } else if (i == 2) {
                result.resourceParameter.width = Integer.valueOf(vectorStyleSymbolInfoFields[i]);
            } else if (i == 3) {
                result.resourceParameter.height = Integer.valueOf(vectorStyleSymbolInfoFields[i]);
            } else if (i == 4) {
                // Only the text "false", in any case, turns transparency off; any other value
                // leaves it on.
                result.resourceParameter.outputOption.transparent = "false".equalsIgnoreCase(vectorStyleSymbolInfoFields[i]) ? false
                        : true;
            } else if (i == 5) {
                result.styleHashCode = Integer.parseInt(vectorStyleSymbolInfoFields[i]);
            }
        }
        return result;
    }

    /**
     * Writes six fields in the order parseVectorStyleSymbolInfoStr reads them; the output format
     * is not written, so a parsed copy always has PNG. Transparency defaults to true when there is
     * no output option. The hash is recomputed from the parameter's style rather than taken from
     * the styleHashCode field.
     */
    public static String getVectorStyleSymbolInfoStr(VectorStyleSymbolInfo parseResourceParameterResult) {
        if (parseResourceParameterResult == null) {
            return null;
        }
        if (parseResourceParameterResult.resourceParameter == null) {
            throw new IllegalArgumentException("ResourceParameter cannot be null !");
        }

        ResourceParameter resourceParameter = parseResourceParameterResult.resourceParameter;
        boolean transparent = true;
        if (null != resourceParameter.outputOption) {
            transparent = resourceParameter.outputOption.transparent;
        }
        return resourceParameter.type + FIELD_SEPARATOR + parseResourceParameterResult.layerName + FIELD_SEPARATOR
                + resourceParameter.width + FIELD_SEPARATOR + resourceParameter.height + FIELD_SEPARATOR + transparent + FIELD_SEPARATOR + styleHashCode(resourceParameter);
    }

    /**
     * Bundles a layer name, a resource parameter and its style hash, the three things the "__"
     * text form encodes.
     */
    public static class VectorStyleSymbolInfo {

        public String layerName;

        public int styleHashCode;

        public ResourceParameter resourceParameter;

        /**
         * styleHashCode is computed once here, so a later change to the parameter's style is not
         * reflected in it.
         */
        public VectorStyleSymbolInfo(String layerName, ResourceParameter resourceParameter) {
            this.layerName = layerName;
            this.resourceParameter = resourceParameter;
            this.styleHashCode = styleHashCode(resourceParameter);
        }

        /**
         * Leaves every field at its default for parseVectorStyleSymbolInfoStr to fill.
         */
        public VectorStyleSymbolInfo() {

        }
    }

    /**
     * For a SYMBOLLINE parameter, returns a horizontal segment across the full width at half
     * height, e.g. width 32 and height 16 give (0, 8) and (32, 8); a null type or any other type
     * gives null.
     */
    public static Point2D[] getSymbolPoints(ResourceParameter parameter) {
        Point2D symbolPoints[] = null;
        if (parameter.type != null) {
            switch (parameter.type) {
                case SYMBOLLINE:
                    Point2D point2D1 = new Point2D(0, parameter.height / 2);
                    Point2D point2D2 = new Point2D(parameter.width, parameter.height / 2);
                    symbolPoints = new Point2D[]{point2D1, point2D2};
                    break;
                default:
                    break;
            }
        }

        return symbolPoints;
    }

    /**
     * Rebuilds an already flat layer array, looking up each layer i as a top-level entry in
     * parsedExpand. Only a positive "_N" there replaces the layer's own margin: "2_8:" sets layer
     * 2 to 8, while a missing entry or "_0" keeps the existing value. The sublayer expression is
     * not used, and names and scale bounds are copied into new VectorTileLayer objects.
     */
    public static VectorTileLayer[] getVectorLayers(VectorTileLayer[] vlayers, String parsedExpand) {
        List<VectorTileLayer> vectorLayers = new ArrayList<VectorTileLayer>();

        for (int i = 0; i < vlayers.length; i++) {
            VectorTileLayer layer = vlayers[i];
            LayerExpand layerExpand = parseLayerExpand(i, 0, parsedExpand, -1);
            int expandPixels = layer.expandPixels;
            if (layerExpand.expandPixel > 0) {
                expandPixels = layerExpand.expandPixel;
            }
            VectorTileLayer vectorTileLayer = new VectorTileLayer();
            vectorTileLayer.name = layer.name;
            vectorTileLayer.expandPixels = expandPixels;
            vectorTileLayer.minScale = layer.minScale;
            vectorTileLayer.maxScale = layer.maxScale;
            vectorTileLayer.searchFields = new String[]{NAME_FIELD};
            vectorLayers.add(vectorTileLayer);
        }

        VectorTileLayer[] layers = new VectorTileLayer[vectorLayers.size()];
        return vectorLayers.toArray(layers);
    }
}
