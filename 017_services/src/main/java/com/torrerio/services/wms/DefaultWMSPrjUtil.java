/*
 * Turns spatial-reference strings into EPSG codes and uses them to prepare WMS capabilities and
 * map requests. setLayerBounds merges the configured CRS and SRS lists into the capabilities, then
 * passes the layers to LayerListVisitorUtil.visitAllLayer twice. The first pass only checks
 * whether any layer has bounds. The second gives the visited WMS layers that have bounds one box
 * per advertised code, plus a lat/lon box in EPSG:4326. tranform copies the requested bounds into
 * the output parameter and switches its coordinate system when the request names a different code.
 * Callers of getEpsgCode act only on codes above zero.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.ogc.LayerListVisitorUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DefaultWMSPrjUtil extends WMSPrjUtilBase {

    /**
     * Code for the lat/lon box that visit computes for each WMS layer, whatever the configured
     * lists hold.
     */
    private static final String DEFAULT_SRS = "EPSG:4326";

    private String[] configuredSrss;

    private String[] configuredCrss;

    /**
     * 构建 DefaultWMSPrjUtil 实例。
     * 
     * @param defaultMapParameter 地图的默认参数。
     * @param configuredSrss 配置文档中设置的 Srs 数组。
     * @param configuredCrss 配置文档中设置的 Crs 数组。
     */
    public DefaultWMSPrjUtil(WMSParameter defaultMapParameter,
            String[] configuredSrss, String[] configuredCrss) {
        super(defaultMapParameter);
        // The private copies keep later changes to the caller's arrays out of the capabilities. A
        // null array throws NullPointerException here.
        this.configuredSrss = Arrays.copyOf(configuredSrss, configuredSrss.length);
        this.configuredCrss = Arrays.copyOf(configuredCrss, configuredCrss.length);
    }

    @Override
    public void setLayerBounds(WMSCapabilities capabilities) {
        setLayerBounds(capabilities, false);
    }

    @Override
    public void tranform(WMSMapParameter inputMapParameter,
            WMSParameter outputMapParameter) {
        // The view bounds are always taken from the request, and only the coordinate system
        // depends on the code. For example, srs "EPSG:3857" against an output code of 4326
        // installs the 3857 system and turns on dynamic projection. "CRS:84" resolves to 4326 and
        // changes nothing. An unparsable srs throws after viewBounds is set but before prjCoordSys
        // changes.
        outputMapParameter.viewBounds = inputMapParameter.bounds;
        int srcCode = getEpsgCode(inputMapParameter.srs);
        int tgtCode = outputMapParameter.prjCoordSys.epsgCode;
        if (srcCode > 0 && srcCode != tgtCode) {
            outputMapParameter.prjCoordSys = PrjCoordSysConversionTool
                                            .getPrjCoordSys(srcCode);
            outputMapParameter.dynamicProjection = true;
        }
    }

    /**
     * 获得参数 CRS 或 SRS 代表的 EPSG CODE。
     * 
     * @param srsString CRS 或 SRS 的字符串表示。
     * @return 参数 srsString 代表的 EPSG CODE。
     */
    protected int getEpsgCode(String srsString) {
        int epsgCode = -1;
        // The whole string must be word characters, a colon and digits, for example "EPSG:4326"
        // gives 4326 and "CRS:84" gives 84, then 4326. "EPSG:" with no digits reaches parseInt("")
        // and throws NumberFormatException; any other shape throws IllegalArgumentException, and
        // null throws from matcher. An "EPSG" prefix in any letter case skips crsToEpsg.
        Pattern pattern = Pattern.compile("\\w*:(\\d*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(srsString);
        if (matcher.matches()) {
            epsgCode = Integer.parseInt(matcher.group(1));
            if (srsString.regionMatches(true, 0, "EPSG", 0, 4)) {
                return epsgCode;
            } else {
                return crsToEpsg(epsgCode);
            }
        } else {
            throw new IllegalArgumentException("");
        }
    }

    /**
     * 将 CRS 的 EPSG CODE 转换为 EPSG 编码。
     * 
     * @param crsCode CRS 的 EPSG CODE。
     * @return CRS 的 EPSG CODE 对应的 EPSG 编码。
     */
    protected int crsToEpsg(int crsCode) {
        // Only the CRS codes 84 and 1 are mapped, and every other code gives 0, which callers
        // treat as no code. For example, "CRS:27" leaves request coordinate systems and layer
        // bounds unconverted.
        if (crsCode == 84) {
            return 4326;
        }
        if (crsCode == 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public Point2D getQueryCenter(WMSQueryParameter queryParam) {
        // Turns the pixel (x, y) inside an image of width by height pixels into map coordinates
        // within the request bounds. The pixel rectangle always starts at 0, 0.
        Point point = new Point();
        point.x = queryParam.x;
        point.y = queryParam.y;
        return Utils.pointPixelToPoint2D(point, queryParam.bounds,
                new Rectangle(0, 0, queryParam.width, queryParam.height));
    }

    @Override
    public void setLayerBounds(WMSCapabilities capabilities,
            boolean mapNameIsNotLayerGroup) {
        // GetCapabilities 时返回该请求的支持类型。
        capabilities.crss = mergerArray(capabilities.crss, this.configuredCrss);
        capabilities.srss = mergerArray(capabilities.srss, this.configuredSrss);
        // The bounds list only serves as a flag. If no layer has bounds, the method returns with
        // the merged lists written but the layers left as they were.
        List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
        ComputeBoundsVisitor computeBoundsVisitor = new ComputeBoundsVisitor(bounds);
        LayerListVisitorUtil.visitAllLayer(capabilities.layers, computeBoundsVisitor);
        if (bounds.size() == 0) {
            return;
        }
        WMSLayerVisitor visitor = new WMSLayerVisitor(this, capabilities,
                getDefaultMapParameter());
        // The one-argument overload passes false, so by default only the layers that filterLayers
        // returns get boxes. Passing true visits the full list.
        if (mapNameIsNotLayerGroup) {
            LayerListVisitorUtil.visitAllLayer(capabilities.layers, visitor);
        } else {
            LayerListVisitorUtil.visitAllLayer(filterLayers(capabilities.layers), visitor);
        }
    }

    /**
     * Adds each non-null layer bounds to the caller's list, of which setLayerBounds reads only the
     * size.
     */
    private static class ComputeBoundsVisitor implements
            LayerListVisitorUtil.LayerVisitor {
        private List<Rectangle2D> layerBounds = null;

        public ComputeBoundsVisitor(List<Rectangle2D> bounds) {
            this.layerBounds = bounds;
        }

        @Override
        public void visit(Layer layer) {
            if (layer.bounds != null) {
                this.layerBounds.add(layer.bounds);
            }
        }

    }

    private static class WMSLayerVisitor implements
            LayerListVisitorUtil.LayerVisitor {
        private WMSCapabilities capabilities = null;

        private WMSParameter defaultMapParameter = null;

        private DefaultWMSPrjUtil util = null;

        public WMSLayerVisitor(DefaultWMSPrjUtil util,
                WMSCapabilities capabilities, WMSParameter defaultMapParameter) {
            this.util = util;
            this.capabilities = capabilities;
            this.defaultMapParameter = defaultMapParameter;
        }

        /**
         * A missing version counts as 1.1.1. Only 1.0.0 and 1.1.1, in any letter case, are legacy,
         * so 1.3.0 takes its codes from crss instead of srss.
         */
        private boolean isLegacyVersion() {
            String version = capabilities.version;
            if (version == null) {
                version = "1.1.1";
            }
            if (version.equalsIgnoreCase("1.0.0")
                    || version.equalsIgnoreCase("1.1.1")) {
                return true;
            }
            return false;
        }

        @Override
        public void visit(Layer layer) {
            // Layers of other types, and WMS layers without bounds, are skipped and keep whatever
            // boxes they had.
            if (!(layer instanceof WMSLayer)) {
                return;
            }
            WMSLayer wmsLayer = (WMSLayer) layer;
            if (wmsLayer.bounds == null) {
                return;
            }
            List<BoundsWithCRS> boundsWithCRSs = new ArrayList<BoundsWithCRS>();
            String[] cs;
            if (isLegacyVersion()) {
                cs = capabilities.srss;
            } else {
                cs = capabilities.crss;
            }
            // There is one box per code, in list order. A code that getEpsgCode cannot parse
            // throws out of visit.
            for (String crs : cs) {
                BoundsWithCRS boundsWithCRS = computeCRSBounds(wmsLayer,
                        defaultMapParameter.prjCoordSys, crs);
                boundsWithCRSs.add(boundsWithCRS);
            }
            BoundsWithCRS bounds = computeCRSBounds(wmsLayer,
                    defaultMapParameter.prjCoordSys, DEFAULT_SRS);
            // Both fields are assigned only after all boxes are built, so a throw above leaves
            // this layer's earlier boxes in place.
            wmsLayer.latLonBoundingBox = new Rectangle2D(bounds);
            wmsLayer.boundsWithCRSs = boundsWithCRSs
                    .toArray(new BoundsWithCRS[boundsWithCRSs.size()]);
        }

        protected BoundsWithCRS computeCRSBounds(WMSLayer wmsLayer,
                PrjCoordSys tgtCoordSys, String crs) {
            BoundsWithCRS boundsWithCRS = new BoundsWithCRS();
            boundsWithCRS.crs = crs;
            Rectangle2D bounds = wmsLayer.bounds;
            // For codes above zero, the layer bounds are converted using the map's default
            // coordinate system and the system built for that code. Zero or negative codes copy
            // the bounds unchanged.
            int epsgCode = this.util.getEpsgCode(crs);
            double boundsSrcRight = bounds.getRight();
            Rectangle2D calculatedBounds = null;
            if (epsgCode > 0) {
                PrjCoordSys srcCoordSys = PrjCoordSysConversionTool
                                                .getPrjCoordSys(epsgCode);
                calculatedBounds = CoordinateConversionTool
                                         .convert(bounds, tgtCoordSys,
                                                 srcCoordSys);
                // When the target is geographic, a right edge whose sign flipped in conversion and
                // that moved by more than 180 is clamped. For example, 181 coming back as -179
                // differs by 360 and is set to 180.
                if (PrjCoordSysConversionTool.isGCS(srcCoordSys)) {
                    if ((boundsSrcRight < 0.0 ? true:false)
                            != (calculatedBounds.getRight() < 0.0 ? true:false) 
                            && Math.abs(calculatedBounds.getRight() - boundsSrcRight) > 180) {
                        calculatedBounds.setRight(180.0);
                    }
                }
            } else {
                calculatedBounds = new Rectangle2D(bounds);
            }
            boundsWithCRS.leftBottom = calculatedBounds.leftBottom;
            boundsWithCRS.rightTop = calculatedBounds.rightTop;
            WMSUtil.correctSinglePointBound(boundsWithCRS);
            return boundsWithCRS;
        }
    }
}
