package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a map of a workspace.
 */
public class Map {

    public void close() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public com.torrerio.data.Rectangle2D getBounds() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double getDPI() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public String getDescription() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public String getName() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public com.torrerio.data.PrjCoordSys getPrjCoordSys() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public boolean open(String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
    private final com.torrerio.mapping.Layers layers = new com.torrerio.mapping.Layers();

    public com.torrerio.mapping.Layers getLayers() {
        return layers;
    }
    private boolean overlapDisplayed;

    public boolean isOverlapDisplayed() {
        return overlapDisplayed;
    }
    private boolean disableAutoAvoidEffect;

    public boolean isDisableAutoAvoidEffect() {
        return disableAutoAvoidEffect;
    }

    public Map(com.torrerio.data.Workspace workspace) {
        this.workspace = workspace;
    }

    public Map() {
    }
    private com.torrerio.data.Workspace workspace;

    public com.torrerio.data.Workspace getWorkspace() {
        return workspace;
    }

    public Object toXML() {
        return null;
    }

    public void setName(String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void setPrjCoordSys(com.torrerio.data.PrjCoordSys prjCoordSys) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void viewEntire() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void refresh() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void setVisibleScalesEnabled(boolean enabled) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public java.awt.image.BufferedImage outputMapToBitmap() {
        return null;
    }
    private double scale;

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
    private com.torrerio.data.Point2D center;

    public com.torrerio.data.Point2D getCenter() {
        return center;
    }

    public void setCenter(com.torrerio.data.Point2D center) {
        this.center = center;
    }
    private com.torrerio.data.Rectangle2D viewBounds;

    public com.torrerio.data.Rectangle2D getViewBounds() {
        return viewBounds;
    }

    public void setViewBounds(com.torrerio.data.Rectangle2D viewBounds) {
        this.viewBounds = viewBounds;
    }
    private com.torrerio.data.Rectangle2D customBounds;

    public com.torrerio.data.Rectangle2D getCustomBounds() {
        return customBounds;
    }

    public void setCustomBounds(com.torrerio.data.Rectangle2D customBounds) {
        this.customBounds = customBounds;
    }
    private boolean customBoundsEnabled;

    public boolean isCustomBoundsEnabled() {
        return customBoundsEnabled;
    }

    public void setCustomBoundsEnabled(boolean customBoundsEnabled) {
        this.customBoundsEnabled = customBoundsEnabled;
    }
    private java.awt.Dimension imageSize;

    public java.awt.Dimension getImageSize() {
        return imageSize;
    }

    public void setImageSize(java.awt.Dimension imageSize) {
        this.imageSize = imageSize;
    }
    private double angle;

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }
    private boolean antialias;

    public boolean isAntialias() {
        return antialias;
    }

    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }
    private com.torrerio.data.GeoStyle backgroundStyle;

    public com.torrerio.data.GeoStyle getBackgroundStyle() {
        return backgroundStyle;
    }

    public void setBackgroundStyle(com.torrerio.data.GeoStyle backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }
    private boolean clipRegionEnabled;

    public boolean isClipRegionEnabled() {
        return clipRegionEnabled;
    }

    public void setClipRegionEnabled(boolean clipRegionEnabled) {
        this.clipRegionEnabled = clipRegionEnabled;
    }
    private com.torrerio.data.GeoRegion clipRegion;

    public com.torrerio.data.GeoRegion getClipRegion() {
        return clipRegion;
    }

    public void setClipRegion(com.torrerio.data.GeoRegion clipRegion) {
        this.clipRegion = clipRegion;
    }
    private com.torrerio.data.Unit coordUnit;

    public com.torrerio.data.Unit getCoordUnit() {
        return coordUnit;
    }
    private com.torrerio.data.Unit distanceUnit;

    public com.torrerio.data.Unit getDistanceUnit() {
        return distanceUnit;
    }
    private com.torrerio.mapping.MapColorMode colorMode;

    public com.torrerio.mapping.MapColorMode getColorMode() {
        return colorMode;
    }

    public void setColorMode(com.torrerio.mapping.MapColorMode colorMode) {
        this.colorMode = colorMode;
    }
    private boolean dynamicProjection;

    public boolean isDynamicProjection() {
        return dynamicProjection;
    }

    public void setDynamicProjection(boolean dynamicProjection) {
        this.dynamicProjection = dynamicProjection;
    }
    private boolean markerAngleFixed;

    public boolean isMarkerAngleFixed() {
        return markerAngleFixed;
    }

    public void setMarkerAngleFixed(boolean markerAngleFixed) {
        this.markerAngleFixed = markerAngleFixed;
    }
    private double minVisibleTextSize;

    public double getMinVisibleTextSize() {
        return minVisibleTextSize;
    }

    public void setMinVisibleTextSize(double minVisibleTextSize) {
        this.minVisibleTextSize = minVisibleTextSize;
    }
    private double maxVisibleTextSize;

    public double getMaxVisibleTextSize() {
        return maxVisibleTextSize;
    }

    public void setMaxVisibleTextSize(double maxVisibleTextSize) {
        this.maxVisibleTextSize = maxVisibleTextSize;
    }
    private int maxVisibleVertex;

    public int getMaxVisibleVertex() {
        return maxVisibleVertex;
    }

    public void setMaxVisibleVertex(int maxVisibleVertex) {
        this.maxVisibleVertex = maxVisibleVertex;
    }

    public void setOverlapDisplayed(boolean overlapDisplayed) {
        this.overlapDisplayed = overlapDisplayed;
    }
    private com.torrerio.mapping.MapOverlapDisplayedOptions overlapDisplayedOptions;

    public com.torrerio.mapping.MapOverlapDisplayedOptions getOverlapDisplayedOptions() {
        return overlapDisplayedOptions;
    }

    public void setOverlapDisplayedOptions(com.torrerio.mapping.MapOverlapDisplayedOptions overlapDisplayedOptions) {
        this.overlapDisplayedOptions = overlapDisplayedOptions;
    }
    private boolean paintBackground;

    public boolean isPaintBackground() {
        return paintBackground;
    }

    public void setPaintBackground(boolean paintBackground) {
        this.paintBackground = paintBackground;
    }
    private boolean textAngleFixed;

    public boolean isTextAngleFixed() {
        return textAngleFixed;
    }

    public void setTextAngleFixed(boolean textAngleFixed) {
        this.textAngleFixed = textAngleFixed;
    }
    private boolean textOrientationFixed;

    public boolean isTextOrientationFixed() {
        return textOrientationFixed;
    }

    public void setTextOrientationFixed(boolean textOrientationFixed) {
        this.textOrientationFixed = textOrientationFixed;
    }
    private boolean visibleScalesEnabled;

    public boolean isVisibleScalesEnabled() {
        return visibleScalesEnabled;
    }
    private double[] visibleScales;

    public double[] getVisibleScales() {
        return visibleScales;
    }

    public void setVisibleScales(double[] visibleScales) {
        this.visibleScales = visibleScales;
    }
    private boolean useSystemDPI;

    public void setUseSystemDPI(boolean useSystemDPI) {
        this.useSystemDPI = useSystemDPI;
    }
    private boolean graphicsAlphaEnable;

    public void setGraphicsAlphaEnable(boolean graphicsAlphaEnable) {
        this.graphicsAlphaEnable = graphicsAlphaEnable;
    }
    private boolean disableDynamicEffect;

    public void setDisableDynamicEffect(boolean disableDynamicEffect) {
        this.disableDynamicEffect = disableDynamicEffect;
    }
    private boolean fullLabel;

    public boolean isFullLabel() {
        return fullLabel;
    }

    public void setFullLabel(boolean fullLabel) {
        this.fullLabel = fullLabel;
    }
    private boolean inflateBounds;

    public boolean isInflateBounds() {
        return inflateBounds;
    }

    public void setInflateBounds(boolean inflateBounds) {
        this.inflateBounds = inflateBounds;
    }

    public void setDisableAutoAvoidEffect(boolean disableAutoAvoidEffect) {
        this.disableAutoAvoidEffect = disableAutoAvoidEffect;
    }
    private com.torrerio.data.CoordSysTransRunnable dynamicPrjTransRunnable;

    public com.torrerio.data.CoordSysTransRunnable getDynamicPrjTransRunnable() {
        return dynamicPrjTransRunnable;
    }

    public void setDynamicPrjTransRunnable(com.torrerio.data.CoordSysTransRunnable dynamicPrjTransRunnable) {
        this.dynamicPrjTransRunnable = dynamicPrjTransRunnable;
    }
    private boolean viewBoundsLocked;

    public void setViewBoundsLocked(boolean viewBoundsLocked) {
        this.viewBoundsLocked = viewBoundsLocked;
    }
    private double minScale;

    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }
    private double maxScale;

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    public void setDPI(double dpi) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void setDescription(String description) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    private final TrackingLayer trackingLayer = new TrackingLayer();

    public TrackingLayer getTrackingLayer() {
        return trackingLayer;
    }

    private GridSetting grid;

    public void setGrid(GridSetting grid) {
        this.grid = grid;
    }

    private static boolean mapProfileingEnable;

    public static void setMapProfileingEnable(boolean enable) {
        mapProfileingEnable = enable;
    }

    public String getLastProfilingResult() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public boolean outputMapToJPG(String fileName) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public boolean outputMapToPNG(String fileName, boolean transparent) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public boolean outputMapToWEBP(String fileName, boolean transparent) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public java.awt.image.BufferedImage outputMapToBitmap(boolean transparent) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public String getHashCode(ImageType imageType) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
