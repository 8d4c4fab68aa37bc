/*
 * Carries the settings needed to draw one map view: scale range, centre and view bounds, the
 * viewer pixel rectangle, layers, projection, display flags and output options. The default
 * constructor supplies a 256 by 256 viewer and empty containers. standardize then fills any
 * still-unset name, viewer, bounds, view bounds, scale or layers from a standard object. rectify
 * makes the view bounds and scale agree with the viewer size, measured against a reference.
 * getMapStatusHashCode covers map-wide settings, hashCode adds the view and request fields on top
 * of it, and toMapStatusHashCode hashes the rendering-style fields together with the layers.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 地图参数
 */
public class MapParameter implements Serializable {

    private static final long serialVersionUID = 8603980644085238039L;

    /**
     * 本地化资源文件
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 地图最小显示比例尺
     */
    public double minScale;
    /**
     * 地图最大显示比例尺
     */
    public double maxScale;
    /**
     * 地图的名称
     */
    public String name;
    /**
     * 地图的比例尺
     */
    public double scale;
    /**
     * 地图的中心点
     */
    public Point2D center;
    /**
     * 地图可视范围
     */
    public Rectangle2D viewBounds;
    /**
     * 地图边界
     */
    public Rectangle2D bounds;

    /**
     * 辅助修正可视范围的图控范围。它与可视范围的中心点、上下左右边距等信息相对应。
     */
    public Rectangle viewer;

    /**
     * 是否用图(片)或要素的形式返回查询点的属性内容
     */
    public boolean returnImage;

    /**
     * 需要绘制图层的信息
     */
    public List<Layer> layers;

    /**
     * 高亮选择集，包含待显示的高亮对象数组和高亮样式。
     */
    public TrackingLayer trackingLayer;

    /**
     * 地图投影
     */
    public PrjCoordSys prjCoordSys;

    // 自定义投影
    public PrjCoordSysType customPrjCoordSysType = null;

    /**
     * 生成地图过程中是否使用缓存图片，默认为true
     */
    public boolean cacheEnabled;

    /**
     * 自定义参数信息
     */
    public String customParams;

    /**
     * 令牌
     */
    public UserInfo userToken;

    /**
     * 地图输出图片的纠正方式
     */
    public RectifyType rectifyType;

    /**
     * 地图显示裁剪区域
     */
    public Geometry clipRegion;

    /**
     * 是否对地图显示进行裁剪,默认false
     */
    public boolean clipRegionEnabled;

    /**
     * 自定义地图全图范围，用来计算缩放范围。该属性仅在{@link #customEntireBoundsEnabled}值为true时有效。
     */
    public Rectangle2D customEntireBounds;

    /**
     * 是否自定义地图全图范围，默认为false。
     */
    public boolean customEntireBoundsEnabled;

    /**
     * 地图显示时的旋转角度
     */
    public double angle;

    /**
     * 是否使用抗锯齿 ,默认为false
     */
    public boolean antialias;

    /**
     * 地图背景样式（不能分别控制各背景样式）,默认为null
     */
    public Style backgroundStyle;

    /**
     * 地图显示的颜色模式
     */
    public MapColorMode colorMode;

    /**
     * 地图上的坐标单位
     */
    public Unit coordUnit;

    /**
     * 地图上的距离单位
     */
    public Unit distanceUnit;

    /**
     * 地图的描述信息,默认null
     */
    public String description;

    /**
     * 是否支持动态投影
     */
    public boolean dynamicProjection;

    /**
     * 标记点符号可是否跟随地图旋转
     */
    public boolean markerAngleFixed;

    /**
     * 文本的最大显示大小，单位为MM
     */
    public double maxVisibleTextSize;

    /**
     * 地图最大可见节点数
     */
    public int maxVisibleVertex;

    /**
     * 文本的最小显示大小，单位为MM，默认为0
     */
    public double minVisibleTextSize;

    /**
     * 标注是否叠盖
     */
    public boolean overlapDisplayed;

    /**
     * 标注叠盖设置项
     */
    public OverlapDisplayedOptions overlapDisplayedOptions;

    /**
     * 是否绘制背景色
     */
    public boolean paintBackground;

    /**
     * 文本是否跟随地图旋转
     */
    public boolean textAngleFixed;

    /**
     * 文本是否可朝上显示
     */
    public boolean textOrientationFixed;

    /**
     * 地图在各个比例尺下的可见性
     */
    public double[] visibleScales;

    /**
     * 是否启动地图在各比例尺下的可见性,默认为false
     */
    public boolean visibleScalesEnabled;

    /**
     * 是否开启自动规避手段 ,默认为true
     */
    public boolean autoAvoidEffectEnabled = true;

    /**
     * 请求瓦片地图的tileversion，不传时为默认tileversion，否则为参数值
     */
    public String tileversion;

    /**
     * 栅格图层的渲染信息
     */
    public RasterFunctionParameter rasterfunction;

    /**
     * DPI信息, 默认的dpi为96
     */
    public double dpi = 96;

    /**
     * 海图设置
     */
    public ChartSetting chartSetting;

    /**
     * 构造函数
     */
    public MapParameter() {
        // Container fields start as fresh objects rather than null, so the copy constructor and
        // the check helpers find values to work on. returnImage and cacheEnabled both start true.
        name = "";
        center = new Point2D();
        viewBounds = new Rectangle2D();
        bounds = new Rectangle2D();
        trackingLayer = new TrackingLayer();
        returnImage = true;
        cacheEnabled = true;
        prjCoordSys = null;
        customParams = "";
        scale = 0.0;
        maxScale = 0.0;
        minScale = 0.0;
        // rectify divides by the viewer width and height, so this non-zero 256 by 256 default
        // keeps those ratios finite when no viewer is supplied.
        viewer = new Rectangle(0, 0, 256, 256);
        userToken = new UserInfo();
        layers = new ArrayList<Layer>();
        rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        // returnType is declared at the end of the class, but a constructor may assign a field
        // regardless of where it is declared.
        returnType = ReturnType.URL;
    }

    /**
     * 构造函数
     *
     * @param mapName 地图名
     */
    public MapParameter(String mapName) {
        // Runs the default constructor first so every default applies, then replaces only the
        // name.
        this();
        name = mapName;
    }

    /**
     * 执行拷贝构造函数
     *
     * @param mapParameter 待拷贝的MapParameter对象
     */
    public MapParameter(MapParameter mapParameter) {
        if (mapParameter == null) {
            // {0}[mapParameter]的值不能为null。
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", MapParameter.class.getName()));
        }
        // This constructor does not call this(), so any object field that is null in the source
        // stays null here instead of taking the defaults. Primitives, strings and enums are
        // assigned directly.
        minScale = mapParameter.minScale;
        scale = mapParameter.scale;
        maxScale = mapParameter.maxScale;
        name = mapParameter.name;
        // Geometry fields are rebuilt through their own copy constructors. This lets rectify move
        // this copy's center and view bounds in place without touching the source.
        if (mapParameter.center != null) {
            center = new Point2D(mapParameter.center);
        }
        if (mapParameter.viewBounds != null) {
            viewBounds = new Rectangle2D(mapParameter.viewBounds);
        }

        if (mapParameter.bounds != null) {
            bounds = new Rectangle2D(mapParameter.bounds);
        }

        if (mapParameter.viewer != null) {
            viewer = new Rectangle(mapParameter.viewer);
        }

        returnImage = mapParameter.returnImage;

        if (mapParameter.trackingLayer != null) {
            trackingLayer = new TrackingLayer(mapParameter.trackingLayer);
        }

        if (mapParameter.prjCoordSys != null) {
            prjCoordSys = new PrjCoordSys(mapParameter.prjCoordSys);
        }

        cacheEnabled = mapParameter.cacheEnabled;
        customParams = mapParameter.customParams;
        if (mapParameter.userToken != null) {
            userToken = new UserInfo(mapParameter.userToken);
        }

        rectifyType = mapParameter.rectifyType;

        if (mapParameter.clipRegion != null) {
            clipRegion = new Geometry(mapParameter.clipRegion);
        }

        clipRegionEnabled = mapParameter.clipRegionEnabled;

        if (mapParameter.customEntireBounds != null) {
            customEntireBounds = new Rectangle2D(mapParameter.customEntireBounds);
        }

        customEntireBoundsEnabled = mapParameter.customEntireBoundsEnabled;
        angle = mapParameter.angle;
        antialias = mapParameter.antialias;
        if (mapParameter.backgroundStyle != null) {
            backgroundStyle = new Style(mapParameter.backgroundStyle);
        }

        colorMode = mapParameter.colorMode;
        coordUnit = mapParameter.coordUnit;
        distanceUnit = mapParameter.distanceUnit;
        description = mapParameter.description;
        dynamicProjection = mapParameter.dynamicProjection;
        markerAngleFixed = mapParameter.markerAngleFixed;
        maxVisibleTextSize = mapParameter.maxVisibleTextSize;
        maxVisibleVertex = mapParameter.maxVisibleVertex;
        minVisibleTextSize = mapParameter.minVisibleTextSize;
        overlapDisplayed = mapParameter.overlapDisplayed;

        if (mapParameter.overlapDisplayedOptions != null) {
            overlapDisplayedOptions = new OverlapDisplayedOptions(mapParameter.overlapDisplayedOptions);
        }
        paintBackground = mapParameter.paintBackground;
        textAngleFixed = mapParameter.textAngleFixed;
        textOrientationFixed = mapParameter.textOrientationFixed;
        tileversion = mapParameter.tileversion;

        // Each non-null layer is duplicated through copy(), and null entries are kept as nulls.
        // The list therefore keeps the source's size and order, which compareLayerQueryable and
        // compareLayerVisible rely on when matching layers by index.
        if (mapParameter.layers != null) {
            layers = new ArrayList<Layer>();
            for (int i = 0; mapParameter.layers != null && i < mapParameter.layers.size(); i++) {
                Layer tmpLayer = mapParameter.layers.get(i);
                if (tmpLayer != null) {
                    layers.add(tmpLayer.copy());
                } else {
                    layers.add(null);
                }
            }
        }

        returnType = mapParameter.returnType;

        visibleScalesEnabled = mapParameter.visibleScalesEnabled;

        // visibleScales, rasterfunction and chartSetting are assigned by reference. The copy and
        // the source therefore share one array and the same objects, so changing an element of
        // visibleScales shows in both.
        visibleScales = mapParameter.visibleScales;

        autoAvoidEffectEnabled = mapParameter.autoAvoidEffectEnabled;

        customPrjCoordSysType = mapParameter.customPrjCoordSysType;

        dpi = mapParameter.dpi;

        rasterfunction = mapParameter.rasterfunction;
        chartSetting = mapParameter.chartSetting;
    }

    /**
     * 获取HashCode
     *
     * @return HashCode
     */
    @Override
    public int hashCode() {

        // Builds on getMapStatusHashCode through appendSuper, then adds the view and request
        // fields: scale, center, view bounds, viewer, layers, tracking layer, token and output
        // options. Every field hashed here is also compared by equals.
        HashCodeBuilder builder = new HashCodeBuilder(321, 323).appendSuper(getMapStatusHashCode()).append(scale).append(center).append(viewBounds)
                .append(viewer).append(returnImage).append(layers).append(trackingLayer).append(cacheEnabled).append(customParams).append(userToken)
                .append(description).append(tileversion).append(customPrjCoordSysType).append(dpi).append(rasterfunction);

        // Enums are appended by name() because Enum.hashCode is an identity hash that can differ
        // between JVM runs, while the name stays fixed. A null enum adds nothing.
        if (this.rectifyType != null) {
            builder.append(this.rectifyType.name());
        }

        if (this.returnType != null) {
            builder.append(this.returnType.name());
        }

        if (chartSetting != null) {
            builder.append(chartSetting);
        }

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapParameter)) {
            return false;
        }
        MapParameter rhs = (MapParameter) obj;
        // visibleScales is compared element by element and layers through List.equals, so two
        // layer lists holding the same layers in a different order are unequal.
        return new EqualsBuilder().append(minScale, rhs.minScale).append(scale, rhs.scale).append(maxScale, rhs.maxScale).append(name, rhs.name).append(center, rhs.center)
                .append(viewBounds, rhs.viewBounds).append(bounds, rhs.bounds).append(viewer, rhs.viewer).append(returnImage, rhs.returnImage).append(layers, rhs.layers)
                .append(trackingLayer, rhs.trackingLayer).append(prjCoordSys, rhs.prjCoordSys).append(cacheEnabled, rhs.cacheEnabled)
                .append(customParams, rhs.customParams).append(userToken, rhs.userToken).append(rectifyType, rhs.rectifyType).append(clipRegion, rhs.clipRegion)
                .append(clipRegionEnabled, rhs.clipRegionEnabled).append(customEntireBounds, rhs.customEntireBounds)
                .append(customEntireBoundsEnabled, rhs.customEntireBoundsEnabled).append(angle, rhs.angle).append(antialias, rhs.antialias)
                .append(backgroundStyle, rhs.backgroundStyle).append(colorMode, rhs.colorMode).append(coordUnit, rhs.coordUnit).append(distanceUnit, rhs.distanceUnit)
                .append(description, rhs.description).append(dynamicProjection, rhs.dynamicProjection).append(markerAngleFixed, rhs.markerAngleFixed)
                .append(maxVisibleTextSize, rhs.maxVisibleTextSize).append(maxVisibleVertex, rhs.maxVisibleVertex).append(minVisibleTextSize, rhs.minVisibleTextSize)
                .append(overlapDisplayed, rhs.overlapDisplayed).append(overlapDisplayedOptions, rhs.overlapDisplayedOptions).append(paintBackground, rhs.paintBackground)
                .append(textAngleFixed, rhs.textAngleFixed).append(textOrientationFixed, rhs.textOrientationFixed).append(returnType, rhs.returnType)
                .append(visibleScales, rhs.visibleScales).append(visibleScalesEnabled, rhs.visibleScalesEnabled).append(tileversion, rhs.tileversion)
                .append(autoAvoidEffectEnabled, rhs.autoAvoidEffectEnabled).append(customPrjCoordSysType, rhs.customPrjCoordSysType).append(dpi, rhs.dpi)
                .append(rasterfunction, rhs.rasterfunction).append(chartSetting, rhs.chartSetting)
                .isEquals();
    }

    @Override
    public String toString() {
        // Reflection prints every field, including the whole layers list. toStringSimple produces
        // the same output without the layers.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * 返回本MapParameter的toString()，但不会输出Layers的信息。
     *
     * @return MapParameter的toString, 但不会输出Layers的信息
     */
    public String toStringSimple() {
        // Works on a copy so that clearing layers for the output leaves this object's own list
        // untouched.
        MapParameter mapParameterClone = new MapParameter(this);
        mapParameterClone.layers = null;
        return mapParameterClone.toString();
    }

    /**
     * 比较图层查询状态是否相等
     *
     * @param compareLayers 待比较的图层
     * @return 最终比较结果
     */
    public boolean compareLayerQueryable(List<Layer> compareLayers) {
        boolean result = true;

        // Returns false if either list is null, if the sizes differ or if this list is empty, so
        // two empty lists count as not matching. Example: [true, false] against [true, false]
        // gives true, and against [true, true] it stops with false at index 1.
        if (compareLayers == null || this.layers == null || this.layers.size() != compareLayers.size() || this.layers.size() == 0) {
            return false;
        }

        int length = compareLayers.size();

        for (int i = 0; i < length; i++) {
            // Layers are matched by position, not by name, so the same layers in a different order
            // can compare unequal.
            if (compareLayers.get(i).queryable != this.layers.get(i).queryable) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * 比较图层显示状态是否相等
     *
     * @param compareLayers 待比较的图层
     * @return 最终比较结果
     */
    public boolean compareLayerVisible(List<Layer> compareLayers) {
        boolean result = true;

        // Applies the same null, size and empty rules as compareLayerQueryable, here to the
        // visible flags.
        if (compareLayers == null || this.layers == null || this.layers.size() != compareLayers.size() || this.layers.size() == 0) {
            return false;
        }

        int length = compareLayers.size();

        for (int i = 0; i < length; i++) {
            if (compareLayers.get(i).visible != this.layers.get(i).visible) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * 用一个标准MapParameter的参数给一些为空的参数赋缺省值
     *
     * @param standardMapParam 用其相应的值给一些为空的参数赋缺省值的标准MapParameter
     */
    public void standardize(MapParameter standardMapParam) {
        // 如果地图名未设置，用缺省MapParameter的mapName
        if (this.checkName()) {
            // Each field is filled only when its check reports it unset, so values already present
            // are kept. standardMapParam is read only for the fields being filled.
            this.name = standardMapParam.name;
        }
        // 如果Viewer没有赋值，则用缺省MapParameter的viewer。
        if (this.checkViewer()) {
            // The viewer and both bounds are copied rather than shared. rectify later rewrites
            // this object's view bounds in place, and the copies keep that from reaching the
            // standard object.
            this.viewer = new Rectangle(standardMapParam.viewer);
        }
        // 如果bounds没有赋值
        if (this.checkBounds()) {
            this.bounds = new Rectangle2D(standardMapParam.bounds);
        }
        // 如果viewBounds没有赋值
        if (this.checkViewBounds()) {
            this.viewBounds = new Rectangle2D(standardMapParam.viewBounds);
        }

        // 如果scale没有赋值
        if (this.scale <= 0) {
            // A zero or negative scale counts as unset.
            this.scale = standardMapParam.scale;

        }
        // 如果layers未设置，用缺省MapParameter的layers
        if (this.checkLaters()) {
            if (this.checkTrackingLayer()) {
                // Layers are borrowed only when this object has none and its tracking layer has no
                // highlight targets. The list is assigned by reference, so both objects then share
                // one list.
                this.layers = standardMapParam.layers;
            }
        }
    }

    /**
     * 用一个参考MapParameter的参数按BYCENTERANDMAPSCALE 修正一个不为缺省值的MapParameter中误差较大的参数
     *
     * @param referMapParam 用其相应的值来修正一个不为全缺省的MapParameter的参考MapParameter
     */
    public void rectify(MapParameter referMapParam) {
        // Delegates in centre-and-scale mode, which throws IllegalArgumentException when this
        // scale is not positive.
        rectify(referMapParam, RectifyType.BYCENTERANDMAPSCALE);
    }

    /**
     * 用一个参考MapParameter的参数按指定方式修正不为缺省值的误差较大的参数
     *
     * @param referMapParam 用其相应的值来修正一个不为全缺省的MapParameter的参考MapParameter
     * @param rectifyType   按指定方式修正不为缺省值的误差较大的参数
     */
    public void rectify(MapParameter referMapParam, RectifyType rectifyType) {

        // A missing reference leaves this object unchanged.
        if (referMapParam == null) {
            return;
        }

        // 如果投影信息不为空并且投影系统名称不相同且EPSG码不相等,不修正
        if (this.prjCoordSys != null && !(this.prjCoordSys.equals(referMapParam.prjCoordSys))
                && (referMapParam.prjCoordSys == null || this.prjCoordSys.epsgCode != referMapParam.prjCoordSys.epsgCode)) {
            // Reached only when this object has a projection that neither equals the reference's
            // nor shares its EPSG code. When this object has no projection, rectification always
            // proceeds.
            return;
        }

        double DELTA = 0.0;

        // These are the ratios of this viewer to the reference viewer in pixels; a 512-wide viewer
        // against a 256-wide reference gives 2. The reference viewer, view bounds and scale must
        // be set, because the steps below read all three.
        double factWidthScale = (double) viewer.getWidth() / (referMapParam.viewer.getWidth());

        double factHeightScale = (double) viewer.getHeight() / referMapParam.viewer.getHeight();

        if (center == null) {
            // Without a centre, the middle of the full map bounds is used.
            center = this.bounds.center();
        }

        // Takes the centre from the supplied view bounds and clears the scale. The branch below
        // then derives the scale from the view bounds instead of the reverse.
        if (RectifyType.BYVIEWBOUNDS.equals(rectifyType)) {
            if (this.viewBounds == null || this.viewBounds.width() <= DELTA || this.viewBounds.height() <= DELTA) {
                // 当按照viewBounds修正时，viewBounds的值不合法。该情形下，修正viewBounds无法进行。
                throw new IllegalArgumentException(resource.getMessage("MapParameter.rectify.viewbounds.illegal"));
            }
            center.x = (this.viewBounds.leftBottom.x + this.viewBounds.rightTop.x) / 2;
            center.y = (this.viewBounds.leftBottom.y + this.viewBounds.rightTop.y) / 2;
            this.scale = 0;
        } else if (RectifyType.BYCENTERANDMAPSCALE.equals(rectifyType) && this.scale <= DELTA) {
            // 当按照比例尺修正时，比例尺值不合法。该情形下，修正viewBounds无法进行。
            throw new IllegalArgumentException(resource.getMessage("MapParameter.rectify.scale.illegal"));
        }

        // Any mode other than BYVIEWBOUNDS, including null, takes this branch whenever the scale
        // is positive, and the view-bounds branch otherwise.
        if (this.scale > DELTA) {
            // 按比例尺修正结果支持X、Y方向不一致，即按HW和HH分别计算
            double scale = this.scale / referMapParam.scale;

            double viewWidth = factWidthScale * referMapParam.viewBounds.width();
            double viewHeight = factHeightScale * referMapParam.viewBounds.height();

            // Dividing by the scale ratio narrows the span as the scale grows. Example: a
            // reference at scale 1e-4 spans 1000 units on 256 pixels, and this viewer is 512
            // pixels wide at scale 2e-4. factWidthScale is 2, viewWidth 2000, the ratio 2 and HW
            // 1000, so x runs from center.x - 500 to center.x + 500.
            double HW = viewWidth / scale;
            double HH = viewHeight / scale;
            // The existing viewBounds object is rewritten in place, so it must be non-null, and
            // anything else holding it sees the change.
            this.viewBounds.leftBottom.x = center.x - HW / 2;
            this.viewBounds.leftBottom.y = center.y - HH / 2;
            this.viewBounds.rightTop.x = center.x + HW / 2;
            this.viewBounds.rightTop.y = center.y + HH / 2;

        } else {
            // 修正ViewBounds，使其宽高比与viewer一致
            double H = this.viewBounds.width() * viewer.getHeight() / viewer.getWidth();
            // Only enlarges the box, along one axis, to reach the viewer's aspect ratio. Example:
            // view bounds 100 by 100 with a 512 by 256 viewer give H = 50, which is not above 100.
            // The width therefore becomes 100 * 512 / 256 = 200, spanning center.x ± 100.
            if (H > this.viewBounds.height()) {
                this.viewBounds.leftBottom.y = center.y - H / 2;
                this.viewBounds.rightTop.y = center.y + H / 2;
            } else {
                H = this.viewBounds.height() * viewer.getWidth() / viewer.getHeight();
                this.viewBounds.leftBottom.x = center.x - H / 2;
                this.viewBounds.rightTop.x = center.x + H / 2;
            }
            // Recentres the whole box on center, because only one axis was just placed around it.
            this.viewBounds.moveToCenter(center);

            // Compares map units per pixel in the reference with those in this view. Continuing
            // the example, a reference width of 1000 on 256 pixels against 200 on 512 pixels gives
            // 1000 * 512 / (200 * 256) = 10, so the scale becomes ten times the reference scale.
            double scaleRatio = (referMapParam.viewBounds.width() * viewer.getWidth())
                    / ((this.viewBounds.width()) * referMapParam.viewer.getWidth());

            // 按照地图实际的viewBounds来修复一个合理的MapScale
            this.scale = referMapParam.scale * scaleRatio;

        }
    }

    /**
     * 地图改变状态的哈希值
     *
     * @return 地图改变状态的哈希值
     */
    public int toMapStatusHashCode() {
        // Hashes the rendering-style settings together with the layers and the raster function,
        // and leaves out scale, centre and view bounds. Moving or zooming the view therefore does
        // not change this value.
        HashCodeBuilder builder = new HashCodeBuilder(321, 323);
        builder.append(angle);
        builder.append(antialias);
        builder.append(backgroundStyle);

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

        // The default dpi of 96 adds nothing, so a parameter at 96 hashes as if dpi were absent,
        // while any other value changes the hash.
        if (dpi != 96) {
            builder.append(dpi);
        }

        if (chartSetting != null) {
            builder.append(chartSetting);
        }

        return builder.toHashCode();
    }

    /**
     * 判断TrackingLayer是否为null或没有高亮对象
     *
     * @return TrackingLayer为null或没有高亮对象则返回true，否则返回false
     */
    private boolean checkTrackingLayer() {
        // An absent or empty highlight list counts as no tracking content; standardize uses this
        // to decide whether layers may be borrowed.
        return this.trackingLayer == null || this.trackingLayer.highlightTargets == null || this.trackingLayer.highlightTargets.size() == 0;
    }

    /**
     * 判断Layers是否为null或为空
     *
     * @return Layers为null或为空则返回true，否则返回false
     */
    private boolean checkLaters() {
        return this.layers == null || this.layers.size() == 0;
    }

    /**
     * 判断ViewBounds是否为null或宽高为0
     *
     * @return ViewBounds为null或宽高为0则返回true，否则返回false
     */
    private boolean checkViewBounds() {
        // The comparison with zero is exact, so a negative or tiny width or height counts as set.
        return this.viewBounds == null || this.viewBounds.width() == 0 || this.viewBounds.height() == 0;
    }

    /**
     * 判断Bounds是否为null或宽高为0
     *
     * @return Bounds为null或宽高为0则返回true，否则返回false
     */
    private boolean checkBounds() {
        return this.bounds == null || this.bounds.width() == 0 || this.bounds.height() == 0;
    }

    /**
     * 判断Viewer是否为null或宽高为0
     *
     * @return Viewer为null或宽高为0则返回true，否则返回false
     */
    private boolean checkViewer() {
        return this.viewer == null || this.viewer.getWidth() == 0 || this.viewer.getHeight() == 0;
    }

    /**
     * 判断MapName是否为null或为空
     *
     * @return MapName为null或为空则返回true，否则返回false
     */
    private boolean checkName() {
        return this.name == null || this.name.length() == 0;
    }

    /**
     * 待缓存的地图参数,是结合模型进行缓存添加的
     *
     * @return 地图状态的哈希值
     */
    public int getMapStatusHashCode() {
        // Covers map-wide settings such as the scale range, name, full bounds, projection,
        // clipping and display flags. It leaves out scale, centre, view bounds, viewer and layers,
        // so two parameters that differ only in those fields share this value.
        HashCodeBuilder builder = new HashCodeBuilder(321, 323).append(minScale).append(maxScale).append(name).append(this.bounds)
                .append(this.prjCoordSys).append(this.clipRegion)
                .append(this.clipRegionEnabled).append(this.customEntireBounds).append(this.customEntireBoundsEnabled)
                .append(this.angle).append(this.antialias).append(this.backgroundStyle).append(this.dynamicProjection)
                .append(this.markerAngleFixed).append(this.maxVisibleTextSize).append(this.maxVisibleVertex)
                .append(this.minVisibleTextSize).append(this.overlapDisplayed).append(this.overlapDisplayedOptions)
                .append(this.paintBackground).append(this.textAngleFixed).append(this.textOrientationFixed)
                .append(this.visibleScales).append(this.visibleScalesEnabled).append(this.autoAvoidEffectEnabled);

        // Enums are added by name so the hash does not depend on identity hashes, and a null enum
        // adds nothing.
        if (this.colorMode != null) {
            builder.append(this.colorMode.name());
        }

        if (this.coordUnit != null) {
            builder.append(this.coordUnit.name());
        }

        if (this.distanceUnit != null) {
            builder.append(this.distanceUnit.name());
        }

        if (this.chartSetting != null) {
            builder.append(this.chartSetting);
        }

        return builder.toHashCode();
    }

    /**
     * 地图输出图片的格式
     */
    public ReturnType returnType;
}
