/*
 * Keeps a native mapping Map and an ImageServiceParameter in step. Each public setter compares the
 * requested value with the copy held in the parameter, returns early when nothing changed, pushes
 * the value to the map, then records it in the parameter. Settings that move the view (image size,
 * scale, center, view bounds, coordinate system) also read the map's scale, center and bounds back
 * into the parameter afterwards. The parameter is shared state changed in place, and both objects
 * must be non-null since no setter checks them. Grid, view bound locking, tracking layer, close
 * and dispose pass straight through to the map.
 */
package com.torrerio.imageservice.providers;

import com.torrerio.data.CoordSysTransRunnable;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.ProjectionType;
import com.torrerio.data.Unit;
import com.torrerio.mapping.GridSetting;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.MapOverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ImageServiceCustomDynamicTranstion;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class ImageServiceUpdater {

    /**
     * Projection type codes given to ProjectionType.newInstance for the source and target systems
     * built in the custom coordinate branch of setPrjCoordSys.
     */
    private static final int sourceProjectionType = 10001;
    private static final int targetProjectionType = 10000;

    private com.torrerio.mapping.Map ugoMap;
    private ImageServiceParameter serviceParameter;

    public ImageServiceUpdater(ImageServiceParameter serviceParameter, com.torrerio.mapping.Map ugoMap) {
        this.serviceParameter = serviceParameter;
        this.ugoMap = ugoMap;
    }

    /**
     * Writes the four edges into the existing rectangle instead of replacing it, so any other
     * holder of that object sees the new values; used once the parameter already has a rectangle.
     */
    private static void copyBounds(Rectangle2D viewBounds, Rectangle2D bounds) {
        viewBounds.setBottom(bounds.getBottom());
        viewBounds.setLeft(bounds.getLeft());
        viewBounds.setRight(bounds.getRight());
        viewBounds.setTop(bounds.getTop());
    }

    /**
     * Same in-place edge copy, but reading from the native data Rectangle2D that the map returns.
     */
    private static void copyUgoBounds(Rectangle2D viewBounds, com.torrerio.data.Rectangle2D ugoBounds) {
        viewBounds.setBottom(ugoBounds.getBottom());
        viewBounds.setLeft(ugoBounds.getLeft());
        viewBounds.setRight(ugoBounds.getRight());
        viewBounds.setTop(ugoBounds.getTop());
    }

    /**
     * Builds a system whose projection name is the decimal EPSG code (4326 becomes "4326"), with
     * meters for distance; the coordinate unit is meters only when the code equals the
     * PCS_MERCATOR value and degrees for every other code.
     */
    private static PrjCoordSys createPrjCoordSys(int epsgCode, int type) {
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        prjCoordSys.getProjection().setType(ProjectionType.newInstance(type));
        prjCoordSys.getProjection().setName(String.valueOf(epsgCode));
        prjCoordSys.setEPSGCode(epsgCode);
        prjCoordSys.setDistanceUnit(Unit.METER);
        if (epsgCode == PrjCoordSysType.PCS_MERCATOR.value()) {
            prjCoordSys.setCoordUnit(Unit.METER);
        } else {
            prjCoordSys.setCoordUnit(Unit.DEGREE);
        }
        return prjCoordSys;
    }

    /**
     * Compares through BigDecimal.valueOf, which goes by Double.toString, so 0.0 and -0.0 count as
     * equal and scale differences are ignored; a NaN or infinite argument makes BigDecimal.valueOf
     * throw NumberFormatException.
     */
    private static boolean isSameValue(double newValue, double oldValue) {
        return BigDecimal.valueOf(newValue).compareTo(BigDecimal.valueOf(oldValue)) == 0;
    }

    public void setDPI(double DPI) {
        if (isSameValue(DPI, serviceParameter.dpi)) {
            return;
        }
        ugoMap.setDPI(DPI);
        serviceParameter.dpi = DPI;
    }

    /**
     * A null or equal rectangle is ignored, and the parameter stores a new Rectangle built from
     * the argument. Resizing the image alters the map's view, so view bounds and then scale are
     * read back from the map.
     */
    public void setImageSize(Rectangle rectangle) {
        if (rectangle == null || rectangle.equals(serviceParameter.viewer)) {
            return;
        }
        Dimension dimension = new Dimension(rectangle.getWidth(), rectangle.getHeight());
        ugoMap.setImageSize(dimension);
        serviceParameter.viewer = new Rectangle(rectangle);
        syncViewBounds(ugoMap.getViewBounds());
        syncScale();
    }

    /**
     * Copies the scale the map reports into the parameter; called after each change that can make
     * the map recompute it.
     */
    private void syncScale() {
        serviceParameter.scale = ugoMap.getScale();
    }

    /**
     * The stored scale is what the map reports after the call, not the argument, and it is read
     * before view bounds and center.
     */
    public void setScale(double scale) {
        if (isSameValue(scale, serviceParameter.scale)) {
            return;
        }
        ugoMap.setScale(scale);
        syncScale();
        syncViewBounds(ugoMap.getViewBounds());
        syncCenter();
    }

    /**
     * Center is re-read from the map after it is moved, then the view bounds are refreshed from
     * the map, creating the rectangle on first use.
     */
    public void setCenter(Point2D pt) {
        if (pt == null || pt.equals(serviceParameter.center)) {
            return;
        }
        com.torrerio.data.Point2D ugoPt = new com.torrerio.data.Point2D(pt.x, pt.y);
        ugoMap.setCenter(ugoPt);
        syncCenter();
        com.torrerio.data.Rectangle2D bounds = ugoMap.getViewBounds();
        if (serviceParameter.viewBounds == null) {
            serviceParameter.viewBounds = new Rectangle2D(bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
        } else {
            copyUgoBounds(serviceParameter.viewBounds, bounds);
        }
    }

    /**
     * Unlike setCenter, the stored view bounds are copied from the requested rectangle rather than
     * from the map, while scale and center are read back from the map after the call.
     */
    public void setViewBounds(Rectangle2D rect2D) {
        if (rect2D == null || rect2D.equals(serviceParameter.viewBounds)) {
            return;
        }
        // The native rectangle is built from the left-bottom and right-top corners, in the left,
        // bottom, right, top order used elsewhere in this class.
        com.torrerio.data.Rectangle2D ugoRect2D = new com.torrerio.data.Rectangle2D(rect2D.leftBottom.x, rect2D.leftBottom.y,
                rect2D.rightTop.x, rect2D.rightTop.y);
        ugoMap.setViewBounds(ugoRect2D);
        if (serviceParameter.viewBounds == null) {
            serviceParameter.viewBounds = new Rectangle2D(rect2D.getLeft(), rect2D.getBottom(), rect2D.getRight(), rect2D.getTop());
        } else {
            copyBounds(serviceParameter.viewBounds, rect2D);
        }
        syncScale();
        syncCenter();
    }

    /**
     * Updates the existing center object in place when there is one, so references to it held
     * elsewhere stay current; otherwise creates it.
     */
    private void syncCenter() {
        com.torrerio.data.Point2D ugoCenter = ugoMap.getCenter();
        if (serviceParameter.center == null) {
            serviceParameter.center = new Point2D(ugoCenter.getX(), ugoCenter.getY());
        } else {
            serviceParameter.center.x = ugoCenter.getX();
            serviceParameter.center.y = ugoCenter.getY();
        }
    }

    public void setAngle(double angle) {
        if (isSameValue(angle, serviceParameter.angle)) {
            return;
        }
        ugoMap.setAngle(angle);
        serviceParameter.angle = angle;
    }

    /**
     * No early return here: the map is called only on a change, but the parameter field is written
     * every time.
     */
    public void setAntialias(boolean antialias) {
        if (antialias != serviceParameter.antialias) {
            ugoMap.setAntialias(antialias);
        }
        serviceParameter.antialias = antialias;
    }

    /**
     * The style is converted to a native GeoStyle for the map; the parameter stores a new Style
     * constructed from the argument rather than the argument itself.
     */
    public void setBackgroundStyle(Style style) {
        if (style == null || style.equals(serviceParameter.backgroundStyle)) {
            return;
        }
        GeoStyle ugoStyle = CommontypesConversion.getUGOStyle(style);
        ugoMap.setBackgroundStyle(ugoStyle);
        serviceParameter.backgroundStyle = new Style(style);
    }

    public void setClipRegionEnabled(boolean clipRegionEnabled) {
        if (clipRegionEnabled == serviceParameter.clipRegionEnabled) {
            return;
        }
        ugoMap.setClipRegionEnabled(clipRegionEnabled);
        serviceParameter.clipRegionEnabled = clipRegionEnabled;
    }

    public void setClipRegion(Geometry clipRegion) {
        if (clipRegion == null || clipRegion.equals(serviceParameter.clipRegion)) {
            return;
        }
        // The conversion result is cast to GeoRegion, so a geometry that converts to anything else
        // throws ClassCastException. The native region is disposed right after the map call.
        GeoRegion region = (GeoRegion) CommontypesConversion.getUGOGeometry(clipRegion);
        ugoMap.setClipRegion(region);
        region.dispose();
        serviceParameter.clipRegion = new Geometry(clipRegion);
    }

    public void setColorMode(MapColorMode colorMode) {
        if (colorMode == null || colorMode.equals(serviceParameter.colorMode)) {
            return;
        }
        // Mapped by name: Enum.parse looks up the native MapColorMode constant named like the
        // commontypes one, so both enums need matching constant names.
        com.torrerio.mapping.MapColorMode ugoColorMode = (com.torrerio.mapping.MapColorMode) com.torrerio.data.Enum.parse(com.torrerio.mapping.MapColorMode.class, colorMode.name());
        ugoMap.setColorMode(ugoColorMode);
        serviceParameter.colorMode = colorMode;
    }

    public void setCustomBoundsEnabled(boolean customBoundsEnabled) {
        if (customBoundsEnabled == serviceParameter.customEntireBoundsEnabled) {
            return;
        }
        ugoMap.setCustomBoundsEnabled(customBoundsEnabled);
        serviceParameter.customEntireBoundsEnabled = customBoundsEnabled;
    }

    /**
     * Converted through CommontypesConversion.toRectangle2D; the stored customEntireBounds is
     * created on first use, otherwise updated in place with copyBounds.
     */
    public void setCustomBounds(Rectangle2D rect2D) {
        if (rect2D == null || rect2D.equals(serviceParameter.customEntireBounds)) {
            return;
        }
        com.torrerio.data.Rectangle2D ugoRect2D = CommontypesConversion.toRectangle2D(rect2D);
        ugoMap.setCustomBounds(ugoRect2D);
        if (serviceParameter.customEntireBounds == null) {
            serviceParameter.customEntireBounds = new Rectangle2D(rect2D.getLeft(), rect2D.getBottom(), rect2D.getRight(), rect2D.getTop());
        } else {
            copyBounds(serviceParameter.customEntireBounds, rect2D);
        }
    }

    public void setDescription(String description) {
        // StringUtils.equals treats two nulls as equal, so setting an already-null description
        // does nothing, while a null replacing text is passed to the map.
        if (StringUtils.equals(description, serviceParameter.description)) {
            return;
        }
        ugoMap.setDescription(description);
        serviceParameter.description = description;
    }

    public void setDynamicProjection(boolean dynamicProjection) {
        if (dynamicProjection == serviceParameter.dynamicProjection) {
            return;
        }
        ugoMap.setDynamicProjection(dynamicProjection);
        serviceParameter.dynamicProjection = dynamicProjection;
    }

    public void setMarkerAngleFixed(boolean fixed) {
        if (fixed == serviceParameter.markerAngleFixed) {
            return;
        }
        ugoMap.setMarkerAngleFixed(fixed);
        serviceParameter.markerAngleFixed = fixed;
    }

    public void setMaxVisibleTextSize(double maxVisibleTextSize) {
        if (isSameValue(maxVisibleTextSize, serviceParameter.maxVisibleTextSize)) {
            return;
        }
        ugoMap.setMaxVisibleTextSize(maxVisibleTextSize);
        serviceParameter.maxVisibleTextSize = maxVisibleTextSize;
    }

    public void setMinVisibleTextSize(double minVisibleTextSize) {
        if (isSameValue(minVisibleTextSize, serviceParameter.minVisibleTextSize)) {
            return;
        }
        ugoMap.setMinVisibleTextSize(minVisibleTextSize);
        serviceParameter.minVisibleTextSize = minVisibleTextSize;
    }

    public void setMaxVisibleVertex(int maxVisibleVertex) {
        if (maxVisibleVertex == serviceParameter.maxVisibleVertex) {
            return;
        }
        ugoMap.setMaxVisibleVertex(maxVisibleVertex);
        serviceParameter.maxVisibleVertex = maxVisibleVertex;
    }

    public void setOverlapDisplayed(boolean overlapDisplayed) {
        if (overlapDisplayed == serviceParameter.overlapDisplayed) {
            return;
        }
        ugoMap.setOverlapDisplayed(overlapDisplayed);
        serviceParameter.overlapDisplayed = overlapDisplayed;
    }

    /**
     * The native options object is disposed only after the map call and after the parameter has
     * stored its own OverlapDisplayedOptions built from the argument.
     */
    public void setOverlapDisplayedOptions(OverlapDisplayedOptions overlapDisplayedOpts) {
        if (overlapDisplayedOpts == null || overlapDisplayedOpts.equals(serviceParameter.overlapDisplayedOptions)) {
            return;
        }
        MapOverlapDisplayedOptions ugoOverlapDisplayedOptions = CommontypesConversion.getUGOOverlapDisplayedOptions(overlapDisplayedOpts);
        ugoMap.setOverlapDisplayedOptions(ugoOverlapDisplayedOptions);
        serviceParameter.overlapDisplayedOptions = new OverlapDisplayedOptions(overlapDisplayedOpts);
        ugoOverlapDisplayedOptions.dispose();
    }

    public void setPaintBackground(boolean paintBackground) {
        if (paintBackground == serviceParameter.paintBackground) {
            return;
        }
        ugoMap.setPaintBackground(paintBackground);
        serviceParameter.paintBackground = paintBackground;
    }

    public void setPrjCoordSys(com.torrerio.services.components.commontypes.PrjCoordSys prjCoordSys) {
        if (prjCoordSys == null || prjCoordSys.equals(serviceParameter.prjCoordSys)) {
            return;
        }
        // When the parameter's customPrjCoordSysType is a custom data type, a source system is
        // built from that type's value and a target from the requested EPSG code; the target goes
        // on the map, dynamic projection is switched on, and the map's transform runnable is
        // handed both systems. Otherwise the commontypes system is converted and set directly.
        if (CloudTransformationUtil.isCustomDataPrjCoordSysType(serviceParameter.customPrjCoordSysType)) {
            //imageservice 扩展坐标转换
            PrjCoordSys sourcePrj = createPrjCoordSys(serviceParameter.customPrjCoordSysType.value(), sourceProjectionType);
            PrjCoordSys targetPrj = createPrjCoordSys(prjCoordSys.epsgCode, targetProjectionType);
            ugoMap.setPrjCoordSys(targetPrj);
            ugoMap.setDynamicProjection(true);
            // An existing runnable is reused and one is installed only when the map has none; a
            // runnable of some other class is kept and is not given the two systems.
            CoordSysTransRunnable dynamicPrjTransRunnable = ugoMap.getDynamicPrjTransRunnable();
            if (dynamicPrjTransRunnable == null) {
                dynamicPrjTransRunnable = new ImageServiceCustomDynamicTranstion();
                ugoMap.setDynamicPrjTransRunnable(dynamicPrjTransRunnable);
            }

            if (dynamicPrjTransRunnable instanceof ImageServiceCustomDynamicTranstion) {
                ((ImageServiceCustomDynamicTranstion) dynamicPrjTransRunnable).updatePrjCoordSys(sourcePrj, targetPrj);
            }

            // The argument itself is stored, and the units come from the target system, so they
            // follow createPrjCoordSys: meters for distance, meters or degrees for coordinates.
            serviceParameter.prjCoordSys = (prjCoordSys);
            serviceParameter.coordUnit = CommontypesConversion.getUnit(targetPrj.getCoordUnit());
            serviceParameter.distanceUnit = CommontypesConversion.getUnit(targetPrj.getDistanceUnit());
        } else {
            PrjCoordSys ugoPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(prjCoordSys);
            ugoMap.setPrjCoordSys(ugoPrjCoordSys);
            serviceParameter.prjCoordSys = (prjCoordSys);
            serviceParameter.coordUnit = CommontypesConversion.getUnit(ugoPrjCoordSys.getCoordUnit());
            serviceParameter.distanceUnit = CommontypesConversion.getUnit(ugoPrjCoordSys.getDistanceUnit());
            // Disposed only after its units have been read into the parameter.
            ugoPrjCoordSys.dispose();
        }
        // After either branch, bounds, view bounds, scale and center are all re-read from the map,
        // in that order.
        syncBounds(ugoMap.getBounds());
        syncViewBounds(ugoMap.getViewBounds());
        syncScale();
        syncCenter();
    }

    /**
     * Creates an empty rectangle on first use, then copies the map's edges into it in place;
     * syncBounds does the same for the full bounds.
     */
    private void syncViewBounds(com.torrerio.data.Rectangle2D ugoRect2D) {
        if (serviceParameter.viewBounds == null) {
            serviceParameter.viewBounds = new Rectangle2D();
        }
        copyUgoBounds(serviceParameter.viewBounds, ugoRect2D);
    }

    private void syncBounds(com.torrerio.data.Rectangle2D ugoRect2D) {
        if (serviceParameter.bounds == null) {
            serviceParameter.bounds = new Rectangle2D();
        }
        copyUgoBounds(serviceParameter.bounds, ugoRect2D);
    }

    /**
     * Only the map is touched; the parameter holds nothing for the tracking layer.
     */
    public void clearTrackingLayer() {
        ugoMap.getTrackingLayer().clear();
    }

    public void setTextAngleFixed(boolean fixed) {
        if (fixed == serviceParameter.textAngleFixed) {
            return;
        }
        ugoMap.setTextAngleFixed(fixed);
        serviceParameter.textAngleFixed = fixed;
    }


    public void setTextOrientationFixed(boolean fixed) {
        if (fixed == serviceParameter.textOrientationFixed) {
            return;
        }
        ugoMap.setTextOrientationFixed(fixed);
        serviceParameter.textOrientationFixed = fixed;
    }

    public void setAutoAvoidEffect(boolean enabled) {
        if (enabled == serviceParameter.autoAvoidEffectEnabled) {
            return;
        }
        // The map takes a disable flag, so the value is inverted: enabled true sends false.
        ugoMap.setDisableAutoAvoidEffect(!enabled);
        serviceParameter.autoAvoidEffectEnabled = enabled;
    }

    public void setGrid(GridSetting grid) {
        // Passed straight to the map with no comparison, and the parameter is not updated;
        // setViewBoundsLocked behaves the same.
        ugoMap.setGrid(grid);
    }

    public String getName() {
        return ugoMap.getName();
    }

    public void close() {
        ugoMap.close();
    }

    public com.torrerio.mapping.Map getMap() {
        return ugoMap;
    }

    public void dispose() {
        ugoMap.dispose();
    }

    /**
     * Each name is removed from two places: the sub-layers of the first entry in the parameter's
     * layers, and the map's own layer collection. get(0) is read before the loop, so the parameter
     * needs at least one layer even when the set is empty.
     */
    public void remove(Set<String> layerAdded) {
        Iterator<String> iterator = layerAdded.iterator();
        LayerCollection subLayer = (serviceParameter.layers.get(0)).subLayers;
        Layers layers = ugoMap.getLayers();
        while (iterator.hasNext()) {
            String name = iterator.next();
            subLayer.remove(name);
            layers.remove(name);
        }
    }

    public void setVisibleScales(double[] visibleScales) {
        // A null array, or one equal element by element, is ignored. The argument is copied once
        // and that copy goes to both the map and the parameter, so later edits to the caller's
        // array reach neither.
        if (visibleScales != null && !Arrays.equals(visibleScales, serviceParameter.visibleScales)) {
            double[] copy = Arrays.copyOf(visibleScales, visibleScales.length);
            ugoMap.setVisibleScales(copy);
            serviceParameter.visibleScales = copy;
        }
    }

    public void setVisibleScalesEnabled(boolean enabled) {
        if (enabled == serviceParameter.visibleScalesEnabled) {
            return;
        }
        ugoMap.setVisibleScalesEnabled(enabled);
        serviceParameter.visibleScalesEnabled = enabled;
    }

    public void setViewBoundsLocked(boolean viewBoundsLocked) {
        ugoMap.setViewBoundsLocked(viewBoundsLocked);
    }
}
