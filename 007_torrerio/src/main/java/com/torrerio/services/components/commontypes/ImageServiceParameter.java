/*
 * Carries the full request state for rendering an image: output and projection choices, geographic
 * and pixel extents, scale, layers, display switches, clipping, tracking highlights and raster
 * processing. standardize fills empty values from a reference parameter, and calling it first
 * supplies the viewer, bounds and viewBounds that rectify reads. rectify then makes viewBounds and
 * scale agree with the viewer size against a reference. getImageStatusHashCode hashes only the
 * settings that change how the image looks, while equals and hashCode cover every field.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.List;

public class ImageServiceParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Message source for the IllegalArgumentException texts thrown by rectify.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    public RectifyType rectifyType;

    public ReturnType returnType;

    public boolean dynamicProjection;

    public boolean cacheEnabled;

    public boolean returnImage;

    public int[] customParams;

    public String name;

    public Rectangle2D bounds;

    public PrjCoordSys prjCoordSys;

    public double scale;

    public Rectangle viewer;

    public double[] visibleScales;

    public boolean visibleScalesEnabled;

    /**
     * Defaults to 96; getImageStatusHashCode skips dpi at exactly this value.
     */
    public double dpi = 96;

    public Rectangle2D viewBounds;

    public Style backgroundStyle;

    public List<Layer> layers;

    public String displayFilter;

    /**
     * Anchor point for rectify. When null it is set to the center of bounds, and rectify then
     * moves this same object in place.
     */
    public Point2D center;

    public PrjCoordSysType customPrjCoordSysType;

    public RenderingRule imageRenderingRule;

    public String datasetName;

    public double angle;

    public boolean antialias;

    public boolean clipRegionEnabled;

    public Geometry clipRegion;

    public Unit coordUnit;

    public MapColorMode colorMode;

    public boolean customEntireBoundsEnabled;

    public Rectangle2D customEntireBounds;

    public String description;

    public Unit distanceUnit;

    public boolean markerAngleFixed;

    public double minVisibleTextSize;

    public double maxVisibleTextSize;

    public int maxVisibleVertex;

    public boolean overlapDisplayed;

    public OverlapDisplayedOptions overlapDisplayedOptions;

    public boolean paintBackground;

    public boolean textAngleFixed;

    public boolean textOrientationFixed;

    public double maxScale;

    public double minScale;

    public Rectangle2D customBounds;

    public int[] viewEntireParams;

    public boolean debug;

    public TrackingLayer trackingLayer;

    /**
     * Starts as true, unlike the other boolean flags, which start false.
     */
    public boolean autoAvoidEffectEnabled = true;

    public UserInfo userToken;

    public RasterFunctionParameter rasterfunction;

    public ImageServiceParameter() {
        super();
    }

    /**
     * Mostly a shallow copy: the three arrays and the layers list are new containers, and center
     * is rebuilt as a new Point2D. bounds, viewBounds, viewer, styles, projection, clipRegion,
     * trackingLayer and the other objects remain the source's own. Because rectify edits
     * viewBounds in place, rectifying a copy also moves the source's viewBounds.
     */
    public ImageServiceParameter(ImageServiceParameter other) {
        this.rectifyType = other.rectifyType;
        this.returnType = other.returnType;
        this.dynamicProjection = other.dynamicProjection;
        this.cacheEnabled = other.cacheEnabled;
        this.returnImage = other.returnImage;
        this.customParams = other.customParams == null ? null : other.customParams.clone();
        this.name = other.name;
        this.bounds = other.bounds;
        this.prjCoordSys = other.prjCoordSys;
        this.scale = other.scale;
        this.viewer = other.viewer;
        this.visibleScales = other.visibleScales == null ? null : other.visibleScales.clone();
        this.visibleScalesEnabled = other.visibleScalesEnabled;
        this.dpi = other.dpi;
        this.viewBounds = other.viewBounds;
        this.backgroundStyle = other.backgroundStyle;
        // A new ArrayList holding the same Layer objects. Adding or removing layers in the copy
        // leaves the source list alone, but editing a layer affects both.
        this.layers = other.layers == null ? null : new java.util.ArrayList<>(other.layers);
        this.displayFilter = other.displayFilter;
        this.center = other.center == null ? null : new Point2D(other.center);
        this.customPrjCoordSysType = other.customPrjCoordSysType;
        this.imageRenderingRule = other.imageRenderingRule;
        this.datasetName = other.datasetName;
        this.angle = other.angle;
        this.antialias = other.antialias;
        this.clipRegionEnabled = other.clipRegionEnabled;
        this.clipRegion = other.clipRegion;
        this.coordUnit = other.coordUnit;
        this.colorMode = other.colorMode;
        this.customEntireBoundsEnabled = other.customEntireBoundsEnabled;
        this.customEntireBounds = other.customEntireBounds;
        this.description = other.description;
        this.distanceUnit = other.distanceUnit;
        this.markerAngleFixed = other.markerAngleFixed;
        this.minVisibleTextSize = other.minVisibleTextSize;
        this.maxVisibleTextSize = other.maxVisibleTextSize;
        this.maxVisibleVertex = other.maxVisibleVertex;
        this.overlapDisplayed = other.overlapDisplayed;
        this.overlapDisplayedOptions = other.overlapDisplayedOptions;
        this.paintBackground = other.paintBackground;
        this.textAngleFixed = other.textAngleFixed;
        this.textOrientationFixed = other.textOrientationFixed;
        this.maxScale = other.maxScale;
        this.minScale = other.minScale;
        this.customBounds = other.customBounds;
        this.viewEntireParams = other.viewEntireParams == null ? null : other.viewEntireParams.clone();
        this.debug = other.debug;
        this.trackingLayer = other.trackingLayer;
        this.autoAvoidEffectEnabled = other.autoAvoidEffectEnabled;
        this.userToken = other.userToken;
        this.rasterfunction = other.rasterfunction;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Needs the exact same runtime class. Doubles compare by bit pattern, so NaN scales equal
        // each other; arrays compare by element, and layers through List.equals in order.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ImageServiceParameter rhs = (ImageServiceParameter) obj;
        return new EqualsBuilder()
                .append(this.rectifyType, rhs.rectifyType)
                .append(this.returnType, rhs.returnType)
                .append(this.dynamicProjection, rhs.dynamicProjection)
                .append(this.cacheEnabled, rhs.cacheEnabled)
                .append(this.returnImage, rhs.returnImage)
                .append(this.customParams, rhs.customParams)
                .append(this.name, rhs.name)
                .append(this.bounds, rhs.bounds)
                .append(this.prjCoordSys, rhs.prjCoordSys)
                .append(this.scale, rhs.scale)
                .append(this.viewer, rhs.viewer)
                .append(this.visibleScales, rhs.visibleScales)
                .append(this.visibleScalesEnabled, rhs.visibleScalesEnabled)
                .append(this.dpi, rhs.dpi)
                .append(this.viewBounds, rhs.viewBounds)
                .append(this.backgroundStyle, rhs.backgroundStyle)
                .append(this.layers, rhs.layers)
                .append(this.displayFilter, rhs.displayFilter)
                .append(this.center, rhs.center)
                .append(this.customPrjCoordSysType, rhs.customPrjCoordSysType)
                .append(this.imageRenderingRule, rhs.imageRenderingRule)
                .append(this.datasetName, rhs.datasetName)
                .append(this.angle, rhs.angle)
                .append(this.antialias, rhs.antialias)
                .append(this.clipRegionEnabled, rhs.clipRegionEnabled)
                .append(this.clipRegion, rhs.clipRegion)
                .append(this.coordUnit, rhs.coordUnit)
                .append(this.colorMode, rhs.colorMode)
                .append(this.customEntireBoundsEnabled, rhs.customEntireBoundsEnabled)
                .append(this.customEntireBounds, rhs.customEntireBounds)
                .append(this.description, rhs.description)
                .append(this.distanceUnit, rhs.distanceUnit)
                .append(this.markerAngleFixed, rhs.markerAngleFixed)
                .append(this.minVisibleTextSize, rhs.minVisibleTextSize)
                .append(this.maxVisibleTextSize, rhs.maxVisibleTextSize)
                .append(this.maxVisibleVertex, rhs.maxVisibleVertex)
                .append(this.overlapDisplayed, rhs.overlapDisplayed)
                .append(this.overlapDisplayedOptions, rhs.overlapDisplayedOptions)
                .append(this.paintBackground, rhs.paintBackground)
                .append(this.textAngleFixed, rhs.textAngleFixed)
                .append(this.textOrientationFixed, rhs.textOrientationFixed)
                .append(this.maxScale, rhs.maxScale)
                .append(this.minScale, rhs.minScale)
                .append(this.customBounds, rhs.customBounds)
                .append(this.viewEntireParams, rhs.viewEntireParams)
                .append(this.debug, rhs.debug)
                .append(this.trackingLayer, rhs.trackingLayer)
                .append(this.autoAvoidEffectEnabled, rhs.autoAvoidEffectEnabled)
                .append(this.userToken, rhs.userToken)
                .append(this.rasterfunction, rhs.rasterfunction).isEquals();
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal parameters hash alike; array fields hash by
        // content.
        return new HashCodeBuilder(2263, 2265)
                .append(this.rectifyType)
                .append(this.returnType)
                .append(this.dynamicProjection)
                .append(this.cacheEnabled)
                .append(this.returnImage)
                .append(this.customParams)
                .append(this.name)
                .append(this.bounds)
                .append(this.prjCoordSys)
                .append(this.scale)
                .append(this.viewer)
                .append(this.visibleScales)
                .append(this.visibleScalesEnabled)
                .append(this.dpi)
                .append(this.viewBounds)
                .append(this.backgroundStyle)
                .append(this.layers)
                .append(this.displayFilter)
                .append(this.center)
                .append(this.customPrjCoordSysType)
                .append(this.imageRenderingRule)
                .append(this.datasetName)
                .append(this.angle)
                .append(this.antialias)
                .append(this.clipRegionEnabled)
                .append(this.clipRegion)
                .append(this.coordUnit)
                .append(this.colorMode)
                .append(this.customEntireBoundsEnabled)
                .append(this.customEntireBounds)
                .append(this.description)
                .append(this.distanceUnit)
                .append(this.markerAngleFixed)
                .append(this.minVisibleTextSize)
                .append(this.maxVisibleTextSize)
                .append(this.maxVisibleVertex)
                .append(this.overlapDisplayed)
                .append(this.overlapDisplayedOptions)
                .append(this.paintBackground)
                .append(this.textAngleFixed)
                .append(this.textOrientationFixed)
                .append(this.maxScale)
                .append(this.minScale)
                .append(this.customBounds)
                .append(this.viewEntireParams)
                .append(this.debug)
                .append(this.trackingLayer)
                .append(this.autoAvoidEffectEnabled)
                .append(this.userToken)
                .append(this.rasterfunction).toHashCode();
    }

    /**
     * 用一个标准参数给为空的参数赋缺省值：名称、viewer、bounds、viewBounds、scale，以及无高亮对象时的图层。
     */
    public void standardize(ImageServiceParameter standardParam) {
        // standardParam is read without a null check, so it must be non-null whenever any field
        // here needs filling; an empty name counts as missing, the same as null.
        if (this.name == null || this.name.length() == 0) {
            this.name = standardParam.name;
        }
        // A viewer with zero width or height is treated as unset and replaced by a new Rectangle
        // built from the standard viewer, not the standard object itself.
        if (this.viewer == null || this.viewer.getWidth() == 0 || this.viewer.getHeight() == 0) {
            this.viewer = new Rectangle(standardParam.viewer);
        }
        // Same rule for bounds and, next, viewBounds: a rectangle with zero width or height is
        // replaced by a new Rectangle2D built from the standard one.
        if (this.bounds == null || this.bounds.width() == 0 || this.bounds.height() == 0) {
            this.bounds = new Rectangle2D(standardParam.bounds);
        }
        if (this.viewBounds == null || this.viewBounds.width() == 0 || this.viewBounds.height() == 0) {
            this.viewBounds = new Rectangle2D(standardParam.viewBounds);
        }
        // Zero and negative scales both count as unset.
        if (this.scale <= 0) {
            this.scale = standardParam.scale;
        }
        // Layers are taken from the standard only when the tracking layer has no highlight
        // targets, so a request carrying only highlights keeps its empty layer list. The standard
        // list is shared by reference, not copied.
        if (this.layers == null || this.layers.size() == 0) {
            if (this.trackingLayer == null || this.trackingLayer.highlightTargets == null
                    || this.trackingLayer.highlightTargets.size() == 0) {
                this.layers = standardParam.layers;
            }
        }
    }

    /**
     * 用参考参数按指定方式修正本参数的 viewBounds 与 scale，规则与 MapParameter.rectify 相同：
     * BYVIEWBOUNDS 以 viewBounds 为准求比例尺，BYCENTERANDMAPSCALE 以中心点和比例尺求 viewBounds。
     */
    public void rectify(ImageServiceParameter referParam, RectifyType rectifyType) {
        if (referParam == null) {
            return;
        }
        // Stops without change when this parameter has a projection that differs from the
        // reference's both by equals and by EPSG code, or when the reference has none. A null
        // projection here, or a match by either test, lets rectification go ahead.
        if (this.prjCoordSys != null && !(this.prjCoordSys.equals(referParam.prjCoordSys))
                && (referParam.prjCoordSys == null || this.prjCoordSys.epsgCode != referParam.prjCoordSys.epsgCode)) {
            return;
        }
        double delta = 0.0;
        // Pixel size ratios against the reference viewer, computed in double; a 512-pixel-wide
        // viewer against a 256-pixel reference gives factWidthScale 2.
        double factWidthScale = (double) viewer.getWidth() / (referParam.viewer.getWidth());
        double factHeightScale = (double) viewer.getHeight() / referParam.viewer.getHeight();
        // Writes the bounds center into the field, so the chosen center remains on this object
        // after the call.
        if (center == null) {
            center = this.bounds.center();
        }
        // BYVIEWBOUNDS takes viewBounds as given: it needs positive width and height, recenters on
        // its midpoint, and zeroes scale so the scale-from-bounds branch below runs.
        if (RectifyType.BYVIEWBOUNDS.equals(rectifyType)) {
            if (this.viewBounds == null || this.viewBounds.width() <= delta || this.viewBounds.height() <= delta) {
                throw new IllegalArgumentException(RESOURCE.getMessage("MapParameter.rectify.viewbounds.illegal"));
            }
            center.x = (this.viewBounds.leftBottom.x + this.viewBounds.rightTop.x) / 2;
            center.y = (this.viewBounds.leftBottom.y + this.viewBounds.rightTop.y) / 2;
            this.scale = 0;
        } else if (RectifyType.BYCENTERANDMAPSCALE.equals(rectifyType) && this.scale <= delta) {
            throw new IllegalArgumentException(RESOURCE.getMessage("MapParameter.rectify.scale.illegal"));
        }
        // With a scale, viewBounds is rebuilt around center. ratio is this scale over the
        // reference scale, and each half extent is the reference extent times the pixel ratio,
        // divided by ratio. Example: a reference 256 px and 1000 units wide at scale 0.001, with
        // this viewer 512 px at scale 0.002, gives ratio 2 and halfWidth 2 * 1000 / 2 / 2 = 500, a
        // 1000-unit span.
        if (this.scale > delta) {
            double ratio = this.scale / referParam.scale;
            double halfWidth = factWidthScale * referParam.viewBounds.width() / ratio / 2;
            double halfHeight = factHeightScale * referParam.viewBounds.height() / ratio / 2;
            // A missing viewBounds is created here before its corners are written.
            if (this.viewBounds == null) {
                this.viewBounds = new Rectangle2D();
            }
            this.viewBounds.leftBottom.x = center.x - halfWidth;
            this.viewBounds.leftBottom.y = center.y - halfHeight;
            this.viewBounds.rightTop.x = center.x + halfWidth;
            this.viewBounds.rightTop.y = center.y + halfHeight;
        } else {
            // Without a scale, viewBounds is first grown along one axis to match the viewer's
            // aspect ratio. Example: 100 by 40 units in a 400 by 300 pixel viewer gives h = 75,
            // which exceeds 40, so y becomes center.y ± 37.5; otherwise x is widened instead.
            double h = this.viewBounds.width() * viewer.getHeight() / viewer.getWidth();
            if (h > this.viewBounds.height()) {
                this.viewBounds.leftBottom.y = center.y - h / 2;
                this.viewBounds.rightTop.y = center.y + h / 2;
            } else {
                h = this.viewBounds.height() * viewer.getWidth() / viewer.getHeight();
                this.viewBounds.leftBottom.x = center.x - h / 2;
                this.viewBounds.rightTop.x = center.x + h / 2;
            }
            this.viewBounds.moveToCenter(center);
            // The new scale grows as fewer units cover more pixels than in the reference. Example:
            // a reference of 1000 units over 256 px at scale 0.001, with this view at 100 units
            // over 400 px, gives scaleRatio 1000 * 400 / (100 * 256) = 15.625 and scale 0.015625.
            double scaleRatio = (referParam.viewBounds.width() * viewer.getWidth())
                    / ((this.viewBounds.width()) * referParam.viewer.getWidth());
            this.scale = referParam.scale * scaleRatio;
        }
    }

    /**
     * 影像出图状态的哈希值：只含出图方式与图层，不含名称、范围、投影与视图。
     */
    public int getImageStatusHashCode() {
        // Leaves out name, extents, viewer, scale, center, projection, clipping, tracking layer
        // and user token, so two requests for different areas with the same look share this value.
        HashCodeBuilder builder = new HashCodeBuilder(321, 323);
        builder.append(angle);
        builder.append(antialias);
        builder.append(backgroundStyle);
        // Uses the constant name's String hash instead of the enum's identity hash, so this part
        // does not vary from one JVM run to the next; a null colorMode adds nothing.
        if (this.colorMode != null) {
            builder.append(this.colorMode.name());
        }
        builder.append(customEntireBoundsEnabled);
        builder.append(customEntireBounds);
        builder.append(markerAngleFixed);
        builder.append(maxVisibleTextSize);
        builder.append(maxVisibleVertex);
        builder.append(minVisibleTextSize);
        builder.append(overlapDisplayed);
        builder.append(overlapDisplayedOptions);
        builder.append(paintBackground);
        builder.append(textAngleFixed);
        builder.append(textOrientationFixed);
        builder.append(layers);
        builder.append(rasterfunction);
        builder.append(imageRenderingRule);
        // The default dpi of 96 adds nothing, so a 96-dpi request hashes as if dpi were absent.
        if (dpi != 96) {
            builder.append(dpi);
        }
        return builder.toHashCode();
    }
}
