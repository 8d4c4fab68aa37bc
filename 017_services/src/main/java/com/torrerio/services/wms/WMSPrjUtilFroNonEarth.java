/*
 * Handles WMS coordinates for maps in a planar, non-earth coordinate system, with no projection
 * change. setLayerBounds walks the capability layers and gives each WMSLayer its own bounds
 * unchanged for every advertised SRS or CRS code, and uses the same bounds as its lat/lon box.
 * tranform copies the request bounds straight into the view bounds. getQueryCenter maps a query
 * pixel onto the request bounds.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.ogc.LayerListVisitorUtil;
import com.torrerio.services.utils.Utils;

/**
 * 平面（非地球）坐标系地图的 WMS 坐标处理：不做投影转换，图层范围按地图自身坐标给出，请求范围原样用于出图。
 */
class WMSPrjUtilFroNonEarth extends WMSPrjUtilBase {

    WMSPrjUtilFroNonEarth(WMSParameter parameter) {
        super(parameter);
    }

    @Override
    public void setLayerBounds(WMSCapabilities capabilities) {
        // The one-argument form passes false, so the layers always go through filterLayers first.
        setLayerBounds(capabilities, false);
    }

    @Override
    public void setLayerBounds(WMSCapabilities capabilities, boolean mapNameIsNotLayerGroup) {
        // Versions 1.0.0 and 1.1.1 list their codes in srss, and later versions list them in crss.
        // A null version counts as 1.1.1.
        final String[] codes = isLegacyVersion(capabilities) ? capabilities.srss : capabilities.crss;
        LayerListVisitorUtil.LayerVisitor visitor = new LayerListVisitorUtil.LayerVisitor() {
            @Override
            public void visit(Layer layer) {
                // Layers that are not WMSLayer, or that have no bounds, keep whatever CRS bounds
                // they already had.
                if (!(layer instanceof WMSLayer) || layer.bounds == null) {
                    return;
                }
                WMSLayer wmsLayer = (WMSLayer) layer;
                // With no codes the array is empty, so the layer ends up with no per-CRS bounds.
                String[] crss = codes == null ? new String[0] : codes;
                BoundsWithCRS[] boundsWithCRSs = new BoundsWithCRS[crss.length];
                for (int i = 0; i < crss.length; i++) {
                    BoundsWithCRS boundsWithCRS = new BoundsWithCRS();
                    boundsWithCRS.crs = crss[i];
                    // Each entry takes its corners from a Rectangle2D newly built from
                    // layer.bounds rather than from layer.bounds itself.
                    Rectangle2D bounds = new Rectangle2D(layer.bounds);
                    boundsWithCRS.leftBottom = bounds.leftBottom;
                    boundsWithCRS.rightTop = bounds.rightTop;
                    boundsWithCRSs[i] = boundsWithCRS;
                }
                wmsLayer.boundsWithCRSs = boundsWithCRSs;
                // The lat/lon box gets the planar bounds as they are, since nothing converts them
                // to geographic coordinates.
                wmsLayer.latLonBoundingBox = new Rectangle2D(layer.bounds);
            }
        };
        // When the map name is not a layer group, every layer is visited. Otherwise the list is
        // first narrowed by filterLayers from the base class.
        if (mapNameIsNotLayerGroup) {
            LayerListVisitorUtil.visitAllLayer(capabilities.layers, visitor);
        } else {
            LayerListVisitorUtil.visitAllLayer(filterLayers(capabilities.layers), visitor);
        }
    }

    private static boolean isLegacyVersion(WMSCapabilities capabilities) {
        String version = capabilities.version == null ? "1.1.1" : capabilities.version;
        return "1.0.0".equalsIgnoreCase(version) || "1.1.1".equalsIgnoreCase(version);
    }

    @Override
    public void tranform(WMSMapParameter mapParam, WMSParameter parameter) {
        // No reprojection is done: the requested bounds become the view bounds exactly as given.
        parameter.viewBounds = mapParam.bounds;
    }

    @Override
    public Point2D getQueryCenter(WMSQueryParameter queryParam) {
        Point point = new Point();
        point.x = queryParam.x;
        point.y = queryParam.y;
        // The pixel grid is the requested image, from origin 0,0 to the request width and height,
        // stretched over the request bounds.
        return Utils.pointPixelToPoint2D(point, queryParam.bounds,
                new Rectangle(0, 0, queryParam.width, queryParam.height));
    }
}
