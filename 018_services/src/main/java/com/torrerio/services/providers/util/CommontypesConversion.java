package com.torrerio.services.providers.util;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineEPS;
import com.torrerio.data.GeoLineParametric;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPointEPS;
import com.torrerio.data.GeoPointParametric;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegionEPS;
import com.torrerio.data.GeoRegionParametric;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.StringAlignment;
import com.torrerio.data.TextAlignment;
import com.torrerio.data.TextStyle;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.GeoBezier3Curve;
import com.torrerio.services.components.commontypes.GeoCompoundCurve;
import com.torrerio.services.components.commontypes.GeoCurvePolygon;
import com.torrerio.services.components.commontypes.GeoMultiCurve;
import com.torrerio.services.components.commontypes.GeoMultiSurface;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryCompound;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PointEPS;
import com.torrerio.services.components.commontypes.PointParametric;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.util.List;
import org.slf4j.cal10n.LocLogger;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.Material3D;
import com.torrerio.data.Model;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Size2D;
import com.torrerio.data.Skeleton;
import com.torrerio.data.SkeletonID;
import com.torrerio.realspace.threeddesigner.ChamferStyle;
import com.torrerio.realspace.threeddesigner.LinearExtrudeParameter;
import com.torrerio.realspace.threeddesigner.LoftParameter;
import com.torrerio.realspace.threeddesigner.ModelBuilder3D;
import com.torrerio.realspace.threeddesigner.ModelConvertor;
import com.torrerio.realspace.threeddesigner.ModelFileSetting;
import com.torrerio.realspace.threeddesigner.TextureMapParameter;
import com.torrerio.realspace.threeddesigner.TextureMappingMode;
import com.torrerio.services.components.commontypes.GeoArc;
import com.torrerio.services.components.commontypes.GeoBSpline;
import com.torrerio.services.components.commontypes.GeoBillboard;
import com.torrerio.services.components.commontypes.GeoBox;
import com.torrerio.services.components.commontypes.GeoCardinal;
import com.torrerio.services.components.commontypes.GeoChord;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoCone;
import com.torrerio.services.components.commontypes.GeoCurve;
import com.torrerio.services.components.commontypes.GeoCylinder;
import com.torrerio.services.components.commontypes.GeoEllipse;
import com.torrerio.services.components.commontypes.GeoEllipsoid;
import com.torrerio.services.components.commontypes.GeoEllipticArc;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoPie;
import com.torrerio.services.components.commontypes.GeoPoint3D;
import com.torrerio.services.components.commontypes.GeoRectangle;
import com.torrerio.services.components.commontypes.GeoRoundRectangle;
import com.torrerio.services.components.commontypes.GeoSphere;
import com.torrerio.services.components.commontypes.ModelingByRulesPostParameter;
import com.torrerio.services.components.commontypes.Point3D;
import org.apache.commons.lang3.ArrayUtils;
import com.torrerio.analyst.spatialanalyst.BufferRadiusUnit;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeoTextEPS;
import com.torrerio.data.GeoTextParametric;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.TextPart;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.ImageInterpolationMode;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.QueryHelper;
import java.util.ArrayList;
import com.torrerio.data.GeoCircle3D;
import com.torrerio.services.components.commontypes.PointParametricType;
import java.util.Arrays;
import com.torrerio.data.BoundingBox;
import com.torrerio.services.components.commontypes.BoundingBox3D;
import com.torrerio.services.components.commontypes.PointEPSType;
import com.google.common.base.Stopwatch;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.data.GeoDatum;
import com.torrerio.data.GeoDatumType;
import com.torrerio.data.GeoPrimeMeridian;
import com.torrerio.data.GeoPrimeMeridianType;
import com.torrerio.data.GeoSpatialRefType;
import com.torrerio.data.GeoSpheroid;
import com.torrerio.data.GeoSpheroidType;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeGraduatedSymbol;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGridRange;
import com.torrerio.mapping.ThemeGridUnique;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.Datum;
import com.torrerio.services.components.commontypes.DatumType;
import com.torrerio.services.components.commontypes.PrimeMeridian;
import com.torrerio.services.components.commontypes.PrimeMeridianType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.SpatialRefType;
import com.torrerio.services.components.commontypes.Spheroid;
import com.torrerio.services.components.commontypes.SpheroidType;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.ExtendedMessageFormat;
import com.torrerio.mapping.GraduatedMode;
import com.torrerio.mapping.GraphAxesTextDisplayMode;
import com.torrerio.mapping.LabelBackShape;
import com.torrerio.mapping.LabelMatrix;
import com.torrerio.mapping.LabelMatrixImageCell;
import com.torrerio.mapping.LabelMatrixSymbolCell;
import com.torrerio.mapping.OverLengthLabelMode;
import com.torrerio.mapping.ThemeGraphTextFormat;
import com.torrerio.mapping.ThemeGraphType;
import com.torrerio.mapping.ThemeLabelUniqueItems;
import com.torrerio.services.components.commontypes.AlongLineDirection;
import com.torrerio.services.components.commontypes.GraphTextFormat;
import com.torrerio.services.components.commontypes.LabelImageCell;
import com.torrerio.services.components.commontypes.LabelMatrixCell;
import com.torrerio.services.components.commontypes.LabelOverLengthMode;
import com.torrerio.services.components.commontypes.LabelSymbolCell;
import com.torrerio.services.components.commontypes.LabelThemeCell;
import com.torrerio.services.components.commontypes.ThemeGraphItem;
import com.torrerio.services.components.commontypes.ThemeLabelItem;
import com.torrerio.services.components.commontypes.ThemeLabelUniqueItem;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.mapping.MixedTextStyle;
import com.torrerio.services.components.commontypes.LabelMixedTextStyle;
import com.torrerio.services.components.commontypes.RangeMode;
import com.torrerio.services.components.commontypes.ThemeGridRangeItem;
import com.torrerio.services.components.commontypes.ThemeGridUniqueItem;
import com.torrerio.services.components.commontypes.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import com.torrerio.data.ColorDictionary;
import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasets;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.JoinItems;
import com.torrerio.data.MemRecordset;
import com.torrerio.data.QueryParameter;
import com.torrerio.mapping.FieldValuesDisplayFilter;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerChart;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.LayerHeatmap;
import com.torrerio.mapping.LayerMosaic;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.LayerSetting;
import com.torrerio.mapping.LayerSettingGrid;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.LayerSettingType;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.services.components.commontypes.ColorSpaceType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.FieldValuesDisplayMode;
import com.torrerio.services.components.commontypes.GridType;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.JoinType;
import com.torrerio.services.components.commontypes.UGCChartLayer;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCHeatmapLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMosaicImageLayer;
import com.torrerio.services.components.commontypes.UGCMosaicLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.data.DatasetVector;
import com.torrerio.mapping.MapOverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.CodeInfo;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.RangeInfo;
import com.torrerio.services.components.commontypes.RangeType;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * commontypes 中数据转换为 SuperMap UGO 相应数据
 */
public final class CommontypesConversion {

	/**
	 * Message bundle keyed by this class name; it supplies the localized texts for the
	 * IllegalArgumentException messages and debug entries below and backs the localized logger on
	 * the next line.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(
			CommontypesConversion.class.getName());
	/**
	 * Localized logger bound to resourceManager; it records the timed EPSG lookup in
	 * getPrjCoordSys, debug notes from fromUGOLayer and the warning logged when setThemeLabel
	 * swallows an exception.
	 */
	private static final LocLogger logger = LogUtil.getLocLogger(
			CommontypesConversion.class, resourceManager);
	/**
	 * Holds the same text as one of the two literals compared with the projection type name in
	 * getPrjCoordSys.
	 */
	private static final String CODE_10001 = "10001";
	/**
	 * Holds the same text as the other literal compared with the projection type name in
	 * getPrjCoordSys, and as DEFAULT_VALUE.
	 */
	private static final String CODE_10000 = "10000";

	/**
	 * Private so the class is never instantiated; every conversion is reached through the static
	 * methods.
	 */
	private CommontypesConversion() {
	}

	/**
	 * 将元数据 Style 转为 SuperMap 的 GeoStyle
	 * 
	 * @param style
	 *            元数据样式对象
	 * @return SuperMap 的 GeoStyle
	 */
	public static GeoStyle getUGOStyle(Style style) {
		// A fresh GeoStyle is created before the null check, so a null Style still yields a
		// default engine style and callers always get a non-null object.
		GeoStyle geoStyle = new GeoStyle();
		if(style == null) {
			return geoStyle;
		}
		// setStyle writes only the fields that pass its own null and range checks, so any field it
		// skips keeps the GeoStyle default set by the constructor above.
		setStyle(style, geoStyle);
		return geoStyle;
	}

	/**
	 * 将 SuperMap 中的 GeoStyle 转为元数据 Style
	 * 
	 * @param geoStyle
	 *            SuperMap 的 GeoStyle
	 * @return 元数据样式对象
	 */
	public static Style getStyle(GeoStyle geoStyle) {
		// Null input returns an empty Style rather than null, mirroring getUGOStyle in the other
		// direction.
		Style style = new Style();
		if (geoStyle == null) {
			return style;
		}
		// fromAwtColor remaps alpha values of 0 and 1 before delegating to ColorUtil, so the line
		// color read here follows the same alpha rule as the fill colors below.
		style.lineColor = fromAwtColor(geoStyle.getLineColor());
		style.markerAngle = geoStyle.getMarkerAngle();
		// A marker size with both sides positive and unequal is kept as separate width and height;
		// any other size with a non-negative width collapses to markerSize, the larger side. For
		// example 4x6 gives markerWidth 4 and markerHeight 6, 5x5 gives markerSize 5, 0x3 gives
		// markerSize 3, and a negative width leaves all three marker fields at their defaults.
		// setStyle applies the same rule in reverse.
		if (geoStyle.getMarkerSize().getWidth() > 0
				&& geoStyle.getMarkerSize().getHeight() > 0
				&& !Tool.equal(geoStyle.getMarkerSize().getWidth(),
						geoStyle.getMarkerSize().getHeight())) {
			style.markerWidth = geoStyle.getMarkerSize().getWidth();
			style.markerHeight = geoStyle.getMarkerSize().getHeight();
		} else if (geoStyle.getMarkerSize().getWidth() >= 0) {
			style.markerSize = Math.max(geoStyle.getMarkerSize().getHeight(),
					geoStyle.getMarkerSize().getWidth());
		}
		
		style.markerSymbolID = geoStyle.getMarkerSymbolID();
		style.lineSymbolID = geoStyle.getLineSymbolID();
		style.lineWidth = geoStyle.getLineWidth();
		style.fillBackColor = fromAwtColor(geoStyle.getFillBackColor());
		style.fillBackOpaque = geoStyle.getFillBackOpaque();
		style.fillForeColor = fromAwtColor(geoStyle.getFillForeColor());
		style.fillSymbolID = geoStyle.getFillSymbolID();
		style.fillGradientAngle = geoStyle.getFillGradientAngle();
		style.fillGradientOffsetRatioX = geoStyle.getFillGradientOffsetRatioX();
		style.fillGradientOffsetRatioY = geoStyle.getFillGradientOffsetRatioY();
		// The fill gradient mode is matched by enum name; an engine mode with no commontypes
		// counterpart makes valueOf throw, and a null mode throws on name(), and both are caught
		// so the result falls back to NONE.
		try {
		    style.fillGradientMode = FillGradientMode.valueOf(FillGradientMode.class,geoStyle.getFillGradientMode().name());
		} catch (Exception e) {
		    style.fillGradientMode = FillGradientMode.NONE;
        }
		style.fillOpaqueRate = geoStyle.getFillOpaqueRate();
		return style;
	}

	/**
	 * 将 commontypes 的 TextStyle 转为 SuperMap UGO 的 TextStyle
	 * 
	 * @param textStyle
	 *            commontypes 的 TextStyle
	 * @return SuperMap UGO 的 TextStyle
	 */
	public static TextStyle getUGOTextStyle(
			com.torrerio.services.components.commontypes.TextStyle textStyle) {
		// Null input returns a TextStyle built by the default constructor, so callers always get
		// an object they can pass to setters.
		TextStyle style = new TextStyle();
		if (textStyle == null) {
			return style;
		}
		// Alignment and string alignment are translated by constant name through the engine's
		// parse, and only when present, so a request that leaves them null keeps the engine
		// defaults.
		if (textStyle.align != null) {
			style.setAlignment((TextAlignment) TextAlignment.parse(TextAlignment.class,
					textStyle.align.name()));
		}
		if (textStyle.stringAlignment != null) {
			style.setStringAlignment((StringAlignment) StringAlignment.parse(
					StringAlignment.class, textStyle.stringAlignment.name()));
		}
		// Colors are rebuilt component by component with their alpha unchanged; the alpha
		// remapping done for GeoStyle colors in toAwtColor does not apply to text colors.
		if (textStyle.backColor != null) {
			style.setBackColor(new Color(textStyle.backColor.getRed(),
					textStyle.backColor.getGreen(),
					textStyle.backColor.getBlue(),
					textStyle.backColor.getAlpha()));
		}
		style.setBackOpaque(textStyle.backOpaque);
		style.setBold(textStyle.bold);
		// Font height and width are sent only when positive, so a zero or negative value in the
		// request leaves the engine's default size in place instead of writing it.
		if (textStyle.fontHeight > 0) {
			style.setFontHeight(textStyle.fontHeight);
		}
		// The font name and the remaining flags and numbers are copied as given, with no range or
		// null checks.
		style.setFontName(textStyle.fontName);
		style.setFontScale(textStyle.fontScale);
		if (textStyle.fontWidth > 0) {
			style.setFontWidth(textStyle.fontWidth);
		}
		if (textStyle.foreColor != null) {
			style.setForeColor(new Color(textStyle.foreColor.getRed(),
					textStyle.foreColor.getGreen(),
					textStyle.foreColor.getBlue(),
					textStyle.foreColor.getAlpha()));
		}
		style.setItalic(textStyle.italic);
		style.setItalicAngle(textStyle.italicAngle);
		style.setOpaqueRate(textStyle.opaqueRate);
		style.setOutline(textStyle.outline);
		style.setOutlineWidth(textStyle.outlineWidth);
		style.setBorderSpacingWidth(textStyle.borderSpacingWidth);
		style.setRotation(textStyle.rotation);
		style.setShadow(textStyle.shadow);
		style.setSizeFixed(textStyle.sizeFixed);
		style.setStrikeout(textStyle.strikeout);
		style.setUnderline(textStyle.underline);
		style.setWeight(textStyle.fontWeight);
		return style;
	}

	/**
	 * 将 SuperMap UGO 的 TextStyle 转成 commontypes 的 TextStyle
	 *
	 * @param smTextStyle
	 *            SuperMap UGO 的 TextStyle
	 * @return commontypes 的 TextStyle
	 */
	public static com.torrerio.services.components.commontypes.TextStyle getTextStyle(TextStyle smTextStyle) {
		// Null input returns an empty commontypes TextStyle rather than null.
		com.torrerio.services.components.commontypes.TextStyle style = new com.torrerio.services.components.commontypes.TextStyle();
		if (smTextStyle == null) {
			return style;
		}

		// Unlike the forward conversion, both alignments and both colors are read without null
		// checks, so the engine style must return non-null values for them; Enum.valueOf throws
		// IllegalArgumentException when an alignment name has no commontypes constant.
		style.align = com.torrerio.services.components.commontypes.TextAlignment.valueOf(com.torrerio.services.components.commontypes.TextAlignment.class, smTextStyle.getAlignment().name());
		style.stringAlignment = com.torrerio.services.components.commontypes.StringAlignment.valueOf(com.torrerio.services.components.commontypes.StringAlignment.class, smTextStyle.getStringAlignment().name());
		// Color components, including alpha, are copied as they stand into the commontypes Color,
		// matching getUGOTextStyle which also does no alpha remapping.
		Color backColor = smTextStyle.getBackColor();
		style.backColor = new com.torrerio.services.components.commontypes.Color(backColor.getRed(),backColor.getGreen(),backColor.getBlue(),backColor.getAlpha());
		style.bold = smTextStyle.getBold();

		Color foreColor = smTextStyle.getForeColor();
		style.foreColor = new com.torrerio.services.components.commontypes.Color(foreColor.getRed(),foreColor.getGreen(),foreColor.getBlue(),foreColor.getAlpha());
		style.sizeFixed = smTextStyle.isSizeFixed();
		style.fontScale = smTextStyle.getFontScale();
		style.fontHeight = smTextStyle.getFontHeight();
		style.fontName = smTextStyle.getFontName();
		style.fontWidth = smTextStyle.getFontWidth();
		style.italic = smTextStyle.getItalic();
		style.outline = smTextStyle.getOutline();
		style.outlineWidth = smTextStyle.getOutlineWidth();
		style.borderSpacingWidth = smTextStyle.getBorderSpacingWidth();
		style.rotation = smTextStyle.getRotation();
		style.shadow = smTextStyle.getShadow();
		style.strikeout = smTextStyle.getStrikeout();
		style.backOpaque = smTextStyle.getBackOpaque();
		style.underline = smTextStyle.getUnderline();
		style.fontWeight = smTextStyle.getWeight();
		style.opaqueRate = smTextStyle.getOpaqueRate();

		return style;
	}

	/**
	 * 将元数据的 Geometry 转为 SuperMap 的 Geometry。
	 * 注意转换类型包括点、LineM、几何对象、Geometry3D
	 * @param geometry
	 *            元数据几何对象对象
	 * @return SuperMap 的 Geometry
	 */
	public static Geometry getUGOGeometry(
			com.torrerio.services.components.commontypes.Geometry geometry) {
		// A null geometry converts to null, which callers such as toGeoCompound and the
		// multi-geometry branches pass on unchanged to the engine containers.
		if (geometry == null) {
			return null;
		}
		// A missing or empty points array is accepted only for types that keep their data in other
		// fields: CAD shapes, routes, compounds, 3D objects and the curve collections. Any other
		// geometry with no points converts to null.
		if (geometry.points == null
				|| geometry.points.length < 1) {
			if (!com.torrerio.services.components.commontypes.Geometry
					.isGeometryCAD(geometry)
					&& !(geometry instanceof Route)
					&& !(geometry instanceof GeometryCompound)
					&& !(geometry instanceof Geometry3D)
                    && !(geometry instanceof GeoCurvePolygon)
                    && !(geometry instanceof GeoCompoundCurve)
					&& !(geometry instanceof GeoBezier3Curve)
                    && !(geometry instanceof GeoMultiCurve)
                    && !(geometry instanceof GeoMultiSurface)) {
				return null;
			}
		}
		// firstPoint stays null when points is missing, empty or starts with a null element, which
		// lets the three single-point branches below return null instead of failing.
		Point2D firstPoint = null;
		if (geometry.points != null && geometry.points.length > 0 && geometry.points[0] != null) {
			firstPoint = geometry.points[0];
		}
		// Dispatch goes by the declared type field first. The EPS and parametric branches cast
		// points[0] to PointEPS or PointParametric, so a geometry declaring those types must hold
		// points of that subclass or a ClassCastException is thrown.
		if (GeometryType.POINT.equals(geometry.type)) {
			if (firstPoint == null){
				return null;
			}
			GeoPoint point = new GeoPoint(firstPoint.x, firstPoint.y);
			point.setID(geometry.id);
			if (geometry.style != null) {
				point.setStyle(getUGOStyle(geometry.style));
			}
			return point;
		} else if (GeometryType.POINTEPS.equals(geometry.type)) {
			if (firstPoint == null){
				return null;
			}
			// The first point carries x, y and z plus its EPS point type and name; the type is
			// translated by name through fromPointEPSType, which falls back to None.
			PointEPS pointEPS = (PointEPS) firstPoint;
			com.torrerio.data.PointEPS epsPoint = new com.torrerio.data.PointEPS(
					pointEPS.x, pointEPS.y, pointEPS.z,
					fromPointEPSType(pointEPS.type), pointEPS.name);
			GeoPointEPS geoPointEps = new GeoPointEPS(epsPoint);
			geoPointEps.setID(geometry.id);
			if (geometry.style != null) {
				geoPointEps.setStyle(getUGOStyle(geometry.style));
			}
			return geoPointEps;
		} else if (GeometryType.GEOPARAMETRICPOINT.equals(geometry.type)) {
			if (firstPoint == null){
				return null;
			}
			// Parametric points carry the same fields as EPS points, with the type translated
			// through fromPointParametricType.
			PointParametric parametricPoint = (PointParametric) firstPoint;
			com.torrerio.data.PointParametric pp = new com.torrerio.data.PointParametric(
					parametricPoint.x, parametricPoint.y, parametricPoint.z,
					fromPointParametricType(parametricPoint.type),
					parametricPoint.name);
			GeoPointParametric gpp = new GeoPointParametric(pp);
			gpp.setID(geometry.id);
			if (geometry.style != null) {
				gpp.setStyle(getUGOStyle(geometry.style));
			}
			return gpp;
		} else if (GeometryType.LINEM.equals(geometry.type)
				&& geometry instanceof Route) {
			// LINEM is handled only for Route instances; a geometry declaring LINEM with another
			// class falls through every typed branch and ends in the point-count fallback at the
			// end of this method.
			return toGeoLineM((Route) geometry);
		} else if (GeometryType.TEXT.equals(geometry.type)) {
			// Text geometries go to helpers that read GeometryText fields; the EPS and parametric
			// text helpers throw IllegalArgumentException unless there is exactly one point.
			return toGeoText(geometry);
		} else if (GeometryType.TEXTEPS.equals(geometry.type)) {
			return toGeoTextEPS(geometry);
		} else if (GeometryType.GEOPARAMETRICTEXT.equals(geometry.type)) {
			return toGeoTextParametric(geometry);
		} else if (com.torrerio.services.components.commontypes.Geometry
				.isGeometryCAD(geometry)) {
			// CAD shapes are rebuilt from their parameters by toSMGeometry, which returns null
			// when the declared CAD type does not match the object's class.
			return toSMGeometry(geometry);
		} else if (GeometryType.GEOCOMPOUNDCURVE.equals(geometry.type)) {
            // Compound-curve members are converted one by one through this same method, so a
            // member that converts to null is still passed to addCurve; this branch, like the
            // curve-polygon, Bezier and multi branches below, copies no id or style.
            com.torrerio.data.GeoCompoundCurve compoundCurve = new com.torrerio.data.GeoCompoundCurve();
            GeoCompoundCurve gt = (GeoCompoundCurve)geometry;
            for (int i = 0; i < gt.curves.size(); i++) {
                compoundCurve.addCurve(getUGOGeometry(gt.curves.get(i)));
            }
            return compoundCurve;
        } else if (GeometryType.GEOCURVEPOLYGON.equals(geometry.type)) {
            // Rings are converted recursively in list order and added in that order, so ring order
            // in the request decides ring order in the engine polygon.
            com.torrerio.data.GeoCurvePolygon curvePolygon = new com.torrerio.data.GeoCurvePolygon();
            GeoCurvePolygon gt = (GeoCurvePolygon)geometry;
            for (int i = 0; i < gt.rings.size(); i++) {
                curvePolygon.addRing(getUGOGeometry(gt.rings.get(i)));
            }
            return curvePolygon;
        } else if (GeometryType.GEOBEZIER3CURVE.equals(geometry.type)) {
            // A Bezier curve keeps only its control points; getUGOPoint2Ds returns null for a null
            // controlPoints array, which reaches the constructor as is.
            Point2Ds Point2Ds = getUGOPoint2Ds(((GeoBezier3Curve)geometry).controlPoints);
            com.torrerio.data.GeoBezier3Curve geoBezier3Curve = new com.torrerio.data.GeoBezier3Curve(Point2Ds);
            return geoBezier3Curve;
        } else if (GeometryType.GEOMULTICURVE.equals(geometry.type)) {
            // Multi-curve members are converted recursively and appended in order through
            // addGeometry.
            com.torrerio.data.GeoMultiCurve geoMultiCurve = new com.torrerio.data.GeoMultiCurve();
            for (com.torrerio.services.components.commontypes.Geometry _geometry : ((GeoMultiCurve)geometry).curves) {
                geoMultiCurve.addGeometry(getUGOGeometry(_geometry));
            }
            return geoMultiCurve;
        } else if (GeometryType.GEOMULTISURFACE.equals(geometry.type)) {
            // Multi-surface members are converted recursively and appended in order, mirroring the
            // multi-curve branch.
            com.torrerio.data.GeoMultiSurface geoMultiSurface = new com.torrerio.data.GeoMultiSurface();
            for (com.torrerio.services.components.commontypes.Geometry _geometry : ( (GeoMultiSurface)geometry).surfaces) {
                geoMultiSurface.addGeometry(getUGOGeometry(_geometry));
            }
            return geoMultiSurface;
        } else if (geometry instanceof Geometry3D) {
		    // Any Geometry3D instance not claimed by an earlier branch goes to toSMGeometry3D
		    // whatever its type field says; that method has its own type dispatch and point-count
		    // fallback.
		    return toSMGeometry3D((Geometry3D)geometry);
		} else if (GeometryType.GEOCOMPOUND.equals(geometry.type) && geometry instanceof GeometryCompound) {
			// A GEOCOMPOUND is converted only when the object really is a GeometryCompound;
			// otherwise it falls through to the point-count fallback.
			return toGeoCompound((GeometryCompound)geometry);
		}

		// From here on the geometry is a flat 2D shape. toPoint2DsList splits points by the parts
		// counts when there are at least two parts and otherwise puts every point in one part; the
		// list is built once and reused by the LINE and REGION branches and by the fallback.
		List<Point2Ds> parts = toPoint2DsList(geometry);
		if (GeometryType.LINE.equals(geometry.type)) {
			// Each part becomes one part of the engine line, in the same order as in parts.
			GeoLine geoLine = new GeoLine();
			for (Point2Ds part : parts) {
				geoLine.addPart(part);
			}

			geoLine.setID(geometry.id);
			if (geometry.style != null) {
				geoLine.setStyle(getUGOStyle(geometry.style));
			}
			return geoLine;
		} else if (GeometryType.LINEEPS.equals(geometry.type)) {
			// EPS lines add every point as one sequence; toPointEPSList converts only when parts
			// is non-null, so a LINEEPS without a parts array produces an empty line carrying just
			// the id and style.
			List<com.torrerio.data.PointEPS> vPoint3D = toPointEPSList(geometry);
			GeoLineEPS geoLineEps = new GeoLineEPS();
			geoLineEps.setID(geometry.id);
			for (int i = 0; i < vPoint3D.size(); i++) {
				geoLineEps.add(vPoint3D.get(i));
			}

			if (geometry.style != null) {
				geoLineEps.setStyle(getUGOStyle(geometry.style));
			}
			return geoLineEps;

		} else if (GeometryType.GEOPARAMETRICLINE.equals(geometry.type)) {
			// Parametric lines follow the EPS pattern: one sequence of converted points, empty
			// when parts is null.
			List<com.torrerio.data.PointParametric> vGPoint3D = toPointParametricList(geometry);
			GeoLineParametric geoLineParametric = new GeoLineParametric();
			geoLineParametric.setID(geometry.id);
			for (int i = 0; i < vGPoint3D.size(); i++) {
				geoLineParametric.add(vGPoint3D.get(i));
			}
			if (geometry.style != null) {
				geoLineParametric.setStyle(getUGOStyle(geometry.style));
			}
			return geoLineParametric;
		} else if (GeometryType.REGION.equals(geometry.type)) {
			// Regions add one engine part per entry produced by toPoint2DsList, e.g. parts {4,5}
			// with nine points give a region with a four-point and a five-point part.
			GeoRegion geoRegion = new GeoRegion();
			for (Point2Ds part : parts) {
				geoRegion.addPart(part);
			}
			geoRegion.setID(geometry.id);
			if (geometry.style != null) {
				geoRegion.setStyle(getUGOStyle(geometry.style));
			}
			return geoRegion;
		} else if (GeometryType.REGIONEPS.equals(geometry.type)) {
			// EPS regions, like EPS lines, receive all points as one sequence; the parts counts
			// are not used to split them.
			List<com.torrerio.data.PointEPS> vPoint3D = toPointEPSList(geometry);
			GeoRegionEPS geoRegionEps = new GeoRegionEPS();
			for (com.torrerio.data.PointEPS part : vPoint3D) {
				geoRegionEps.add(part);
			}
			geoRegionEps.setID(geometry.id);
			if (geometry.style != null) {
				geoRegionEps.setStyle(getUGOStyle(geometry.style));
			}
			return geoRegionEps;
		} else if (GeometryType.GEOPARAMETRICREGION.equals(geometry.type)) {
			// Parametric regions receive all points in one sequence, again only when parts is
			// non-null.
			List<com.torrerio.data.PointParametric> vGPoint3D = toPointParametricList(geometry);
			GeoRegionParametric geoRegionParametric = new GeoRegionParametric();
			for (com.torrerio.data.PointParametric part : vGPoint3D) {
				geoRegionParametric.add(part);
			}
			geoRegionParametric.setID(geometry.id);
			if (geometry.style != null) {
				geoRegionParametric.setStyle(getUGOStyle(geometry.style));
			}
			return geoRegionParametric;
		}
		// Fallback for geometries whose type matched nothing above: the shape is chosen from the
		// point count. One point gives a GeoPoint (or null if that point is null), two give a
		// GeoLine and three or more a GeoRegion; for example an untyped geometry with four points
		// becomes a one-part region.
		Geometry result = null;
		if (geometry.points.length == 1) {
			if (firstPoint == null)
				return null;
			else
				result = new GeoPoint(firstPoint.x, firstPoint.y);
		} else if (geometry.points.length == 2) {
			GeoLine geoLine = new GeoLine();
			for (Point2Ds part : parts) {
				geoLine.addPart(part);
			}
			result = geoLine;
		} else {
			GeoRegion geoRegion = new GeoRegion();
			for (Point2Ds part : parts) {
				geoRegion.addPart(part);
			}
			result = geoRegion;
		}
		// The fallback result receives the source id and, when present, its style, the same as the
		// typed branches.
		result.setID(geometry.id);
		if (geometry.style != null) {
			result.setStyle(getUGOStyle(geometry.style));
		}
		return result;

	}

    /**
     * The id and style are set before the parts are examined, so a compound with a null or empty
     * geoParts still returns an empty engine compound that carries them.
     */
    private static GeoCompound toGeoCompound(GeometryCompound compound) {
        GeoCompound result = new GeoCompound();
        result.setID(compound.id);
        if (compound.style != null) {
            result.setStyle(getUGOStyle(compound.style));
        }

        // An empty compound returns here rather than entering the loop; the engine compound is
        // still non-null.
        if (compound.geoParts == null || compound.geoParts.length < 1) {
            return result;
        }
        // Each part goes back through getUGOGeometry, so nested compounds recurse and a part that
        // converts to null is still passed to addPart.
        for (int i = 0; i < compound.geoParts.length; i++) {
            result.addPart(getUGOGeometry(compound.geoParts[i]));
        }
        return result;
    }


    /**
     * Holds the same text as CODE_10000.
     */
    private static final String DEFAULT_VALUE = "10000";
    /**
     * Builds a CAD shape from its centre, radii, angles or control points. Each branch requires
     * both the type constant and the matching subclass; on a mismatch geoResult stays null and the
     * method returns null without error, which getUGOGeometry passes on.
     */
    private static Geometry toSMGeometry(com.torrerio.services.components.commontypes.Geometry geometry) {
        Geometry geoResult = null;

        if (GeometryType.ARC.equals(geometry.type) && geometry instanceof GeoArc) {
            GeoArc geoArc = (GeoArc) geometry;
            // Only the x and y of the centre are used; arc angles and radius go to the engine
            // constructor unchanged.
            com.torrerio.data.Point2D point = new com.torrerio.data.Point2D(geoArc.center.x, geoArc.center.y);
            com.torrerio.data.GeoArc arc = new com.torrerio.data.GeoArc(point, geoArc.radius, geoArc.startAngle, geoArc.sweepAngle);
            arc.setID(geoArc.id);
            geoResult = arc;
        } else if (GeometryType.BSPLINE.equals(geometry.type) && geometry instanceof GeoBSpline) {
            GeoBSpline geoBSpline = (GeoBSpline) geometry;
            // Spline control points are converted with getUGOPoint2Ds, which needs every element
            // non-null.
            Point2Ds point2Ds = getUGOPoint2Ds(geoBSpline.controlPoints);
            com.torrerio.data.GeoBSpline bSpline = new com.torrerio.data.GeoBSpline(point2Ds);
            bSpline.setID(geoBSpline.id);
            geoResult = bSpline;
        } else if (GeometryType.CARDINAL.equals(geometry.type) && geometry instanceof GeoCardinal) {
            GeoCardinal geoCardinal = (GeoCardinal) geometry;
            Point2Ds point2Ds = getUGOPoint2Ds(geoCardinal.controlPoints);
            com.torrerio.data.GeoCardinal cardinal = new com.torrerio.data.GeoCardinal(point2Ds);
            cardinal.setID(geoCardinal.id);
            geoResult = cardinal;
        } else if (GeometryType.CHORD.equals(geometry.type) && geometry instanceof GeoChord) {
            GeoChord geoChord = (GeoChord) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoChord.center.x, geoChord.center.y);
            // Chord arguments are centre, semi-major axis, semi-minor axis, start angle, sweep
            // angle and rotation, in that order.
            com.torrerio.data.GeoChord chord = new com.torrerio.data.GeoChord(center, geoChord.semimajorAxis, geoChord.semiminorAxis, geoChord.startAngle, geoChord.sweepAngle, geoChord.rotation);
            chord.setID(geoChord.id);
            geoResult = chord;
        } else if (GeometryType.CIRCLE.equals(geometry.type) && geometry instanceof GeoCircle) {
            GeoCircle geoCircle = (GeoCircle) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoCircle.center.x, geoCircle.center.y);
            com.torrerio.data.GeoCircle circle = new com.torrerio.data.GeoCircle(center, geoCircle.radius);
            circle.setID(geoCircle.id);
            geoResult = circle;
        } else if (GeometryType.CURVE.equals(geometry.type) && geometry instanceof GeoCurve) {
            GeoCurve geoCurve = (GeoCurve) geometry;
            Point2Ds point2Ds = getUGOPoint2Ds(geoCurve.controlPoints);
            com.torrerio.data.GeoCurve curve = new com.torrerio.data.GeoCurve(point2Ds);
            curve.setID(geoCurve.id);
            geoResult = curve;
        } else if (GeometryType.ELLIPSE.equals(geometry.type) && geometry instanceof GeoEllipse) {
            GeoEllipse geoEllipse = (GeoEllipse) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoEllipse.center.x, geoEllipse.center.y);
            // Ellipse arguments are centre, semi-major axis, semi-minor axis and rotation;
            // getGeometry passes the reverse conversion's arguments in a different order to the
            // commontypes constructor.
            com.torrerio.data.GeoEllipse ellipse = new com.torrerio.data.GeoEllipse(center, geoEllipse.semimajorAxis, geoEllipse.semiminorAxis, geoEllipse.rotation);
            ellipse.setID(geoEllipse.id);
            geoResult = ellipse;
        } else if (GeometryType.ELLIPTICARC.equals(geometry.type) && geometry instanceof GeoEllipticArc) {
            GeoEllipticArc geoEllipticArc = (GeoEllipticArc) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoEllipticArc.center.x, geoEllipticArc.center.y);
            com.torrerio.data.GeoEllipticArc ellipticArc = new com.torrerio.data.GeoEllipticArc(center, geoEllipticArc.semimajorAxis, geoEllipticArc.semiminorAxis, geoEllipticArc.startAngle, geoEllipticArc.sweepAngle, geoEllipticArc.rotation);
            ellipticArc.setID(geoEllipticArc.id);
            geoResult = ellipticArc;
        } else if (GeometryType.PIE.equals(geometry.type) && geometry instanceof GeoPie) {
            GeoPie geoPie = (GeoPie) geometry;
            com.torrerio.data.Point2D point2D = new com.torrerio.data.Point2D(geoPie.center.x, geoPie.center.y);
            com.torrerio.data.GeoPie pie = new com.torrerio.data.GeoPie(point2D, geoPie.semimajorAxis, geoPie.semiminorAxis, geoPie.startAngle, geoPie.sweepAngle, geoPie.rotation);
            pie.setID(geoPie.id);
            geoResult = pie;
        } else if (GeometryType.RECTANGLE.equals(geometry.type) && geometry instanceof GeoRectangle) {
            GeoRectangle geoRectangle = (GeoRectangle) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoRectangle.center.x, geoRectangle.center.y);
            // Rectangle arguments are centre, width, height and rotation; the reverse conversion
            // hands the commontypes constructor height before width.
            com.torrerio.data.GeoRectangle rectangle = new com.torrerio.data.GeoRectangle(center, geoRectangle.width, geoRectangle.height, geoRectangle.rotation);
            rectangle.setID(geoRectangle.id);
            geoResult = rectangle;
        } else if (GeometryType.ROUNDRECTANGLE.equals(geometry.type) && geometry instanceof GeoRoundRectangle) {
            GeoRoundRectangle roundRectangle = (GeoRoundRectangle) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(roundRectangle.center.x, roundRectangle.center.y);
            // Round rectangles add the corner radii in x and y between the size and the rotation.
            com.torrerio.data.GeoRoundRectangle geoRoundRectangle = new com.torrerio.data.GeoRoundRectangle(center, roundRectangle.width, roundRectangle.height, roundRectangle.radiusX, roundRectangle.radiusY, roundRectangle.rotation);
            geoRoundRectangle.setID(roundRectangle.id);
            geoResult = geoRoundRectangle;
        }

        // The style is applied once after the chain, so every CAD branch shares it; ids were
        // already set inside each branch.
        if (geoResult != null && geometry.style != null) {
            GeoStyle style = getUGOStyle(geometry.style);
            geoResult.setStyle(style);
        }
        return geoResult;
    }

    /**
     * Converts 3D geometry. Points and lines become engine point, line and region objects; models
     * and solids are built from their dedicated fields; anything else falls back to a shape chosen
     * from the point count.
     */
    private static com.torrerio.data.Geometry3D toSMGeometry3D(Geometry3D geometry) {
        com.torrerio.data.Geometry3D geoResult = null;

        if (GeometryType.POINT3D.equals(geometry.type)) {
            GeoPoint3D geoPoint3D = (GeoPoint3D) geometry;
            // The GeoPoint3D position comes from its own x, y and z fields, not from the points
            // array, and no id or 3D transform is copied in this branch.
            return new com.torrerio.data.GeoPoint3D(geoPoint3D.x, geoPoint3D.y, geoPoint3D.z);

        } else {
            // toPoint3DsList returns null when points is null; the LINE3D and REGION3D branches
            // turn that into a null result, while the model and solid branches below never use the
            // list.
            List<Point3Ds> point3DsList = toPoint3DsList(geometry);
            //3D对象转换
            if (GeometryType.LINE3D.equals(geometry.type)) {
                // An absent or empty list means there are no coordinates, so the line converts to
                // null rather than to an empty engine line.
                if (point3DsList == null || point3DsList.size() == 0) {
                    return null;
                }
                GeoLine3D geoLine3D = new GeoLine3D();
                for (int i = 0; i < point3DsList.size(); i++) {
                    geoLine3D.addPart(point3DsList.get(i));
                }
                geoLine3D.setID(geometry.id);
                return geoLine3D;
            }

            if (GeometryType.REGION3D.equals(geometry.type)) {
                if (point3DsList == null || point3DsList.size() == 0) {
                    return null;
                }
                GeoRegion3D geoRegion3D = new GeoRegion3D();
                for (int i = 0; i < point3DsList.size(); i++) {
                    geoRegion3D.addPart(point3DsList.get(i));
                }
                geoRegion3D.setID(geometry.id);
                return geoRegion3D;
            }

            // The model and solid branches also check the subclass; a matching type on the wrong
            // class skips to the next check and can reach the point-count fallback at the end.
            if (GeometryType.GEOMODEL.equals(geometry.type) && geometry instanceof GeoModel) {
                com.torrerio.data.GeoModel geoModel = new com.torrerio.data.GeoModel();
                copyGeoModel(geoModel, (GeoModel) geometry);
                return geoModel;
            }

            // applyGeoModel3DProperties copies the transform and also loads the model data from a
            // file path or inline bytes.
            if (GeometryType.GEOMODEL3D.equals(geometry.type) && geometry instanceof GeoModel3D) {
                com.torrerio.data.GeoModel3D geoModel3d = new com.torrerio.data.GeoModel3D();
                applyGeoModel3DProperties(geoModel3d, (GeoModel3D) geometry);
                return geoModel3d;
            }
            // Billboards are not converted
            if (GeometryType.GEOBILLBOARD.equals(geometry.type) && geometry instanceof GeoBillboard) {
                // A null return here makes getUGOGeometry, and any compound or multi container
                // built from it, receive null for the billboard.
                return null;
            }

            if (GeometryType.GEOBOX.equals(geometry.type) && geometry instanceof GeoBox) {
                GeoBox geoBox = (GeoBox) geometry;
                com.torrerio.data.GeoBox geoBox1 = new com.torrerio.data.GeoBox();
                // The request's width and height form the box's bottom face, and its length
                // becomes the engine box height.
                geoBox1.setBottomSize(new Size2D(geoBox.width, geoBox.height));
                geoBox1.setHeight(geoBox.length);
                // applyGeometry3DProperties copies rotations, positive scales, position and a
                // non-negative id onto the primitive.
                applyGeometry3DProperties(geoBox1, geoBox);
                return geoBox1;
            }
            if (GeometryType.GEOSPHERE.equals(geometry.type) && geometry instanceof GeoSphere) {
                GeoSphere geoSphere = (GeoSphere) geometry;
                com.torrerio.data.GeoSphere geoSphere1 = new com.torrerio.data.GeoSphere();
                geoSphere1.setRadius(geoSphere.radius);
                applyGeometry3DProperties(geoSphere1, geoSphere);
                return geoSphere1;
            }

            if (GeometryType.GEOELLIPSOID.equals(geometry.type) && geometry instanceof GeoEllipsoid) {
                GeoEllipsoid geoEllipsoid = (GeoEllipsoid) geometry;
                com.torrerio.data.GeoEllipsoid geoEllipsoid1 = new com.torrerio.data.GeoEllipsoid();
                // Ellipsoid semi-axes map one to one from xAxis, yAxis and zAxis.
                geoEllipsoid1.setSemiAxisX(geoEllipsoid.xAxis);
                geoEllipsoid1.setSemiAxisY(geoEllipsoid.yAxis);
                geoEllipsoid1.setSemiAxisZ(geoEllipsoid.zAxis);
                applyGeometry3DProperties(geoEllipsoid1, geoEllipsoid);
                return geoEllipsoid1;
            }

            if (GeometryType.GEOCONE.equals(geometry.type) && geometry instanceof GeoCone) {
                GeoCone cone = (GeoCone) geometry;
                com.torrerio.data.GeoCone geoCone = new com.torrerio.data.GeoCone();
                // Cones take a bottom radius and height only; cylinders add a separate top radius.
                geoCone.setBottomRadius(cone.bottomRadius);
                geoCone.setHeight(cone.height);
                applyGeometry3DProperties(geoCone, cone);
                return geoCone;
            }
            if (GeometryType.GEOCYLINDER.equals(geometry.type) && geometry instanceof GeoCylinder) {
                GeoCylinder geoCylinder = (GeoCylinder) geometry;
                com.torrerio.data.GeoCylinder geoCylinder1 = new com.torrerio.data.GeoCylinder();
                // A cylinder whose top and bottom radii differ is still built as a GeoCylinder; no
                // cone is substituted.
                geoCylinder1.setBottomRadius(geoCylinder.bottomRadius);
                geoCylinder1.setTopRadius(geoCylinder.topRadius);
                geoCylinder1.setHeight(geoCylinder.height);
                applyGeometry3DProperties(geoCylinder1, geoCylinder);
                return geoCylinder1;
            }

            // Point-count fallback for other 3D types: one point becomes a GeoPoint3D, taking z
            // from a Point3D and 0 otherwise; two points become a line; three or more become a
            // region. For example three Point3D coordinates give a one-part GeoRegion3D.
            if (geometry.points.length == 1) {
                double z = 0;
                if (geometry.points[0] instanceof Point3D) {
                    z = ((Point3D) geometry.points[0]).z;
                }
                geoResult = new com.torrerio.data.GeoPoint3D(geometry.points[0].x, geometry.points[0].y, z);
            } else if (geometry.points.length == 2) {
                GeoLine3D geoLine3D = new GeoLine3D();
                for (int i = 0; i < point3DsList.size(); i++) {
                    geoLine3D.addPart(point3DsList.get(i));
                }
                geoResult = geoLine3D;
            } else {
                GeoRegion3D geoRegion3D = new GeoRegion3D();
                for (int i = 0; i < point3DsList.size(); i++) {
                    geoRegion3D.addPart(point3DsList.get(i));
                }
                geoResult = geoRegion3D;
            }
            if (geoResult != null) {
                geoResult.setID(geometry.id);
            }


        }

        return geoResult;
    }

    /**
     * 将components geometry3d 的属性应用到ugo geometry3D 对象.
     */
    private static void applyGeometry3DProperties(com.torrerio.data.Geometry3D dest, Geometry3D src) {
        // Skips quietly when either side is null, so callers can pass possibly-null objects
        // without checking.
        if (dest == null || src == null) {
            return;
        }
        dest.setRotationX(src.rotationX);
        dest.setRotationY(src.rotationY);
        dest.setRotationZ(src.rotationZ);
        // Scales are written only when positive, so a zero left unset in the request keeps the
        // engine default scale instead of collapsing the object.
        if (src.scaleX > 0) {
            dest.setScaleX(src.scaleX);
        }
        if (src.scaleY > 0) {
            dest.setScaleY(src.scaleY);
        }
        if (src.scaleZ > 0) {
            dest.setScaleZ(src.scaleZ);
        }

        // Without a position the engine object keeps its default placement.
        if (src.position != null) {
            dest.setPosition(new com.torrerio.data.Point3D(src.position.x, src.position.y, src.position.z));
        }

        // An id below zero leaves the destination id untouched, so negative ids can mark objects
        // that have no id yet.
        if (src.id >= 0) {
            dest.setID(src.id);
        }
    }
    /**
     * Same transform rules as applyGeometry3DProperties, plus the longitude/latitude flag and
     * loading of the model data.
     */
    private static void applyGeoModel3DProperties(com.torrerio.data.GeoModel3D dest, GeoModel3D src) {
        if (dest == null || src == null) {
            return;
        }
        dest.setRotationX(src.rotationX);
        dest.setRotationY(src.rotationY);
        dest.setRotationZ(src.rotationZ);
        if (src.scaleX > 0) {
            dest.setScaleX(src.scaleX);
        }
        if (src.scaleY > 0) {
            dest.setScaleY(src.scaleY);
        }
        if (src.scaleZ > 0) {
            dest.setScaleZ(src.scaleZ);
        }

        if (src.position != null) {
            dest.setPosition(new com.torrerio.data.Point3D(src.position.x, src.position.y, src.position.z));
            // The model is flagged as longitude/latitude when the position lies inside [-180, 180]
            // by [-90, 90]; e.g. (116.4, 39.9, 0) is flagged, while (500000, 4000000, 0) is not,
            // and without a position the flag is not set at all.
            dest.setIsLonLat(src.position.x >= -180 && src.position.x <=180 &&
                    src.position.y >=-90 && src.position.y <= 90);
        }

        if (src.id >= 0) {
            dest.setID(src.id);
        }

        // Load the model from a file path if given, otherwise from the suffix-prefixed stream
        Model model = new Model();
        // A non-empty file path takes precedence over inline bytes; when both are empty the
        // destination still receives an empty Model.
        if( src.filePath != null && ! src.filePath.isEmpty()){
            ModelFileSetting convertSetting = new ModelFileSetting();
            convertSetting.FilePath = src.filePath;
            ModelConvertor.fromFile(model, convertSetting);
        }else if( ! ArrayUtils.isEmpty(src.model)){
            // The stream is rebuilt by putting the suffix bytes in front of the model bytes, the
            // inverse of toGeoModel3DGeometry which splits the first four bytes off as the suffix.
            model.fromStreamFile(ArrayUtils.addAll(src.suffix, src.model));
        }
        // The model is always set, even when neither source supplied data.
        dest.setModel(model);
    }
    /**
     * 通过规则建模生成geoModel3D
     */
    public static Geometry buildGeoModel3DByRuleModeling(ModelingByRulesPostParameter modelParam) {
        // Builds a 3D model by name from the request. Only the names loft and linearExtrude are
        // recognised, compared case-sensitively; any other name, or a null result from the
        // builder, skips the material step and returns null. A null name throws at the comparison.
        String name = modelParam.name;
        com.torrerio.data.GeoModel3D geoModel3D = null;
        if (name.equals("loft")) {
            // Loft uses only the first entry of each array: the first source geometry must convert
            // to a GeoLine3D or the cast throws, and the first operator geometry is passed as the
            // builder's first argument.
            GeoLine3D geometry3D = (GeoLine3D) getUGOGeometry(modelParam.sourceGeometries[0]);
            Geometry geometry = getUGOGeometry(modelParam.operatorGeometries[0]);
            TextureMapParameter textureParameter = new TextureMapParameter();
            LoftParameter loftParameter = new LoftParameter();
            loftParameter.setCreateTexCoord(modelParam.createTexCoord);
            loftParameter.setChamfer(modelParam.chamferFactor);
            // The chamfer style is always SOBC_CIRCLE_ARC; only the chamfer factor comes from the
            // request.
            loftParameter.setChamferStyle(ChamferStyle.SOBC_CIRCLE_ARC);
            loftParameter.setGroup(modelParam.group);
            textureParameter.setIsRealTexMapSize(modelParam.realTexMapSize);
            // att selects the end faces: 1 keeps only the start face, 2 only the end face, and any
            // other value keeps both.
            if (modelParam.att == 1) {
                loftParameter.setHasStartFace(true);
                loftParameter.setHasEndFace(false);
            } else if (modelParam.att == 2) {
                loftParameter.setHasStartFace(false);
                loftParameter.setHasEndFace(true);
            } else {
                loftParameter.setHasStartFace(true);
                loftParameter.setHasEndFace(true);
            }
            // mappingMode 0 maps to BOX, 1 to PLANAR, and every other value, including negatives,
            // to SPHERICAL; the extrusion branch uses the same table.
            if (modelParam.mappingMode == 0) {
                textureParameter.setMappingMode(TextureMappingMode.BOX);
            } else if (modelParam.mappingMode == 1) {
                textureParameter.setMappingMode(TextureMappingMode.PLANAR);
            } else {
                textureParameter.setMappingMode(TextureMappingMode.SPHERICAL);
            }

            textureParameter.setUTiling(modelParam.uTiling);
            textureParameter.setVTiling(modelParam.vTiling);
            geoModel3D = ModelBuilder3D.loft(
                    geometry,
                    geometry3D,
                    true,
                    loftParameter,
                    textureParameter);
        } else if (name.equals("linearExtrude")) {
            // Extrusion height and the x and y scales come straight from the request with no range
            // checks.
            LinearExtrudeParameter extrudeParameter = new LinearExtrudeParameter();
            extrudeParameter.setCreateTexCoord(modelParam.createTexCoord);
            extrudeParameter.setGroup(modelParam.group);
            extrudeParameter.setHeight(modelParam.height);
            extrudeParameter.setScaleX(modelParam.scaleX);
            extrudeParameter.setScaleY(modelParam.scaleY);

            TextureMapParameter textureParameter = new TextureMapParameter();
            textureParameter.setIsRealTexMapSize(modelParam.realTexMapSize);
            // For extrusion, realTexMapSize drives both the real-texture and the real-world map
            // size flags, whereas loft sets only the first.
            textureParameter.setIsRealWorldMapSize(modelParam.realTexMapSize);
            if (modelParam.mappingMode == 0) {
                textureParameter.setMappingMode(TextureMappingMode.BOX);
            } else if (modelParam.mappingMode == 1) {
                textureParameter.setMappingMode(TextureMappingMode.PLANAR);
            } else {
                textureParameter.setMappingMode(TextureMappingMode.SPHERICAL);
            }
            textureParameter.setUTiling(modelParam.uTiling);
            textureParameter.setVTiling(modelParam.vTiling);

            // Extrusion uses only the first source geometry; operator geometries are ignored on
            // this path.
            geoModel3D = ModelBuilder3D.linearExtrude(
                    getUGOGeometry(modelParam.sourceGeometries[0]),
                    true,
                    extrudeParameter,
                    textureParameter);
        }
        // Materials are applied only when the request carries material parameters and a model was
        // built; the same Model instance is edited and set back afterwards.
        if (modelParam.materialParam != null && geoModel3D != null) {
            Model model = geoModel3D.getModel();
            SkeletonID skeletonID;
            Skeleton skeleton;
            //Here set some extra properties.
            if (modelParam.materialParam.groupMaterial != null) {
                // A group material overrides the per-face materials: it is parsed once and applied
                // to every skeleton found.
                Material3D material = Material3D.fromJSON(modelParam.materialParam.groupMaterial);
                // refId runs from -1 up to the LOD count minus one, so one index below the first
                // level is visited too; each skeleton found is updated in the model and then
                // disposed.
                for (int refId = -1; refId < model.getLODCount(); refId++) {
                    for (int j = 0; j < model.getSkeletonCount(refId); j++) {
                        skeletonID = new SkeletonID(refId, j);
                        skeleton = model.getSkeleton(skeletonID);
                        if (skeleton != null) {
                            skeleton.setMaterial(material);
                            model.update(skeleton);
                            skeleton.dispose();
                        }
                    }
                }
            } else {
                Material3D startMaterial = null;
                Material3D endMaterial = null;
                Material3D sideMaterial = null;
                Material3D topMaterial = null;
                Material3D bottomMaterial = null;

                // Per-face materials are parsed only from non-null, non-empty JSON strings; faces
                // left null are skipped during matching.
                if (modelParam.materialParam.topMaterial!=null && !modelParam.materialParam.topMaterial.isEmpty()) {
                    topMaterial = Material3D.fromJSON(modelParam.materialParam.topMaterial);
                }
                if (modelParam.materialParam.sideMaterial!=null && !modelParam.materialParam.sideMaterial.isEmpty()) {
                    sideMaterial = Material3D.fromJSON(modelParam.materialParam.sideMaterial);
                }
                if (modelParam.materialParam.bottomMaterial!=null && !modelParam.materialParam.bottomMaterial.isEmpty()) {
                    bottomMaterial = Material3D.fromJSON(modelParam.materialParam.bottomMaterial);
                }
                if (modelParam.materialParam.startMaterial!=null && !modelParam.materialParam.startMaterial.isEmpty()) {
                    startMaterial = Material3D.fromJSON(modelParam.materialParam.startMaterial);
                }
                if (modelParam.materialParam.endMaterial!=null && !modelParam.materialParam.endMaterial.isEmpty()) {
                    endMaterial = Material3D.fromJSON(modelParam.materialParam.endMaterial);
                }

                // Same traversal as the group branch, but each skeleton picks a material from its
                // name.
                for (int refId = -1; refId < model.getLODCount(); refId++) {
                    for (int j = 0; j < model.getSkeletonCount(refId); j++) {
                        skeletonID = new SkeletonID(refId, j);
                        skeleton = model.getSkeleton(skeletonID);
                        if (skeleton != null) {
                            // Faces are matched by substring of the skeleton name, tested in the
                            // order top, bottom, side, start, end; a name containing several
                            // keywords ends up with the last match, e.g. a name containing both
                            // side and end gets endMaterial.
                            String skeletonName=skeleton.getName();
                            if (skeletonName.contains("top")&&(topMaterial!=null)) {
                                skeleton.setMaterial(topMaterial);
                            }
                            if (skeletonName.contains("bottom")&&(bottomMaterial!=null)) {
                                skeleton.setMaterial(bottomMaterial);
                            }
                            if (skeletonName.contains("side")&&(sideMaterial!=null)) {
                                skeleton.setMaterial(sideMaterial);
                            }
                            if (skeletonName.contains("start")&&(startMaterial!=null)) {
                                skeleton.setMaterial(startMaterial);
                            }
                            if (skeletonName.contains("end")&&(endMaterial!=null)) {
                                skeleton.setMaterial(endMaterial);
                            }
                            // Every skeleton found is written back and disposed even when no
                            // keyword matched, which leaves its material unchanged.
                            model.update(skeleton);
                            skeleton.dispose();
                        }
                    }
                }
            }
            // The edited model is set back on the GeoModel3D so the returned geometry carries the
            // updated skeletons.
            geoModel3D.setModel(model);

        }

        return geoModel3D;
    }
    /**
     * A second localized logger built on the same resource manager as logger.
     */
    private static final LocLogger LOGGER = LogUtil.getLocLogger(CommontypesConversion.class, CommontypesConversion.resourceManager);

    /**
     * Copies name, rotations, positive scales, bounding box, position and a non-negative id; the
     * same skip rules as applyGeometry3DProperties apply.
     */
    private static void copyGeoModel(com.torrerio.data.GeoModel ugoModel, GeoModel geoModel) {
        if (ugoModel == null || geoModel == null) {
            return;
        }
        if (geoModel.name != null) {
            ugoModel.setName(geoModel.name);
        }
        ugoModel.setRotationX(geoModel.rotationX);
        ugoModel.setRotationY(geoModel.rotationY);
        ugoModel.setRotationZ(geoModel.rotationZ);
        if (geoModel.scaleX > 0) {
            ugoModel.setScaleX(geoModel.scaleX);
        }
        if (geoModel.scaleY > 0) {
            ugoModel.setScaleY(geoModel.scaleY);
        }
        if (geoModel.scaleZ > 0) {
            ugoModel.setScaleZ(geoModel.scaleZ);
        }
        // The bounding box is converted unconditionally, and toUGOBoundingBox reads its corners,
        // so the request must carry a box with both corners set.
        ugoModel.setBoundingBox(toUGOBoundingBox(geoModel.boundingBox));
        if (geoModel.position != null) {
            ugoModel.setPosition(new com.torrerio.data.Point3D(geoModel.position.x, geoModel.position.y, geoModel.position
                    .z));
        }
        if (geoModel.id >= 0) {
            ugoModel.setID(geoModel.id);
        }
    }

    /**
     * Converts each point to an engine PointEPS (each must be a PointEPS or the cast throws), but
     * only when parts is set; with parts null the list is empty. The counts in parts are not used,
     * so the points come out as one sequence.
     */
    private static List<com.torrerio.data.PointEPS> toPointEPSList(com.torrerio.services.components.commontypes.Geometry geometry) {
        List<com.torrerio.data.PointEPS> pEPSs = new ArrayList<>();
        if (geometry.parts != null) {
            for (int i = 0; i < geometry.points.length; i++) {
                PointEPS pEPS1 = (PointEPS) geometry.points[i];
                pEPSs.add(new com.torrerio.data.PointEPS(pEPS1.x, pEPS1.y, pEPS1.z,
                        fromPointEPSType(pEPS1.type), pEPS1.name));
            }
        }
        return pEPSs;
    }

    /**
     * Parametric twin of toPointEPSList with the same parts-null rule and the same single-sequence
     * result.
     */
    private static List<com.torrerio.data.PointParametric> toPointParametricList(com.torrerio.services.components.commontypes.Geometry geometry) {
        List<com.torrerio.data.PointParametric> pParametrics = new ArrayList<>();
        if (geometry.parts != null) {
            for (int i = 0; i < geometry.points.length; i++) {
                PointParametric pointParametric = (PointParametric) geometry.points[i];
                pParametrics.add(new com.torrerio.data.PointParametric(pointParametric.x, pointParametric.y, pointParametric.z,
                        fromPointParametricType(pointParametric.type), pointParametric.name));
            }
        }
        return pParametrics;
    }

    /**
     * Splits the flat points array into engine parts. With two or more parts, points are sliced
     * consecutively by the counts, e.g. parts {3,2} with five points give [p0..p2] and [p3,p4];
     * with zero or one part every point goes into a single part.
     */
    private static List<Point2Ds> toPoint2DsList(com.torrerio.services.components.commontypes.Geometry geometry) {
        List<Point2Ds> datas = new ArrayList<>();
        // The counts must not add up to more than points.length, or indexing past the end throws
        // ArrayIndexOutOfBoundsException.
        if (geometry.parts != null && geometry.parts.length >= 2) {
            int k = 0;
            for (int i = 0; i < geometry.parts.length; i++) {
                int pnts = geometry.parts[i];
                Point2Ds raw = new Point2Ds();
                for (int j = 0; j < pnts; j++) {
                    Point2D geoPnt = geometry.points[j + k];
                    // Null points are dropped, but the offset still advances by the full count, so
                    // later parts stay aligned with their slice of the array.
                    if (geoPnt != null) {
                        raw.add(new com.torrerio.data.Point2D(geoPnt.x, geoPnt.y));
                    }
                }
                datas.add(raw);
                // k is the index where the next part starts, the running sum of the earlier
                // counts.
                k += pnts;
            }
        } else {
            // With one part or none, the whole array forms the only part, so a single-part
            // geometry need not set parts at all.
            Point2Ds raw = new Point2Ds();
            for (int i = 0; i < geometry.points.length; i++) {
                Point2D geoPnt = geometry.points[i];
                if (geoPnt != null) {
                    raw.add(new com.torrerio.data.Point2D(geoPnt.x, geoPnt.y));
                }
            }
            datas.add(raw);
        }
        return datas;
    }

    /**
     * 3D counterpart of toPoint2DsList with the same slicing by parts; a null points array returns
     * null instead of an empty list.
     */
    private static List<Point3Ds> toPoint3DsList(Geometry3D geom) {
        // Callers rely on this null to detect geometries with no coordinates, as the LINE3D and
        // REGION3D branches do.
        if (geom.points == null) {
            return null;
        }
        List<Point3Ds> datas = new ArrayList<>();
        if (geom.parts != null && geom.parts.length >= 2) {
            int k = 0;
            for (int i = 0; i < geom.parts.length; i++) {
                int pnts = geom.parts[i];
                Point3Ds raw = new Point3Ds();
                for (int j = 0; j < pnts; j++) {
                    Point2D geoPnt = geom.points[j + k];
                    double z = 0.0;
                    // Plain 2D points get z = 0; only Point3D instances supply their own z.
                    if (geoPnt instanceof Point3D) {
                        z = ((Point3D) geoPnt).z;
                    }
                    if (geoPnt != null) {
                        raw.add(new com.torrerio.data.Point3D(geoPnt.x, geoPnt.y, z));
                    }
                }
                datas.add(raw);
                k += pnts;
            }
        } else {
            Point3Ds raw = new Point3Ds();
            for (int i = 0; i < geom.points.length; i++) {
                Point2D geoPnt = geom.points[i];
                double z = 0.0;
                if (geoPnt instanceof Point3D) {
                    z = ((Point3D) geoPnt).z;
                }
                if (geoPnt != null) {
                    raw.add(new com.torrerio.data.Point3D(geoPnt.x, geoPnt.y, z));
                }
            }
            datas.add(raw);
        }
        return datas;
    }

    /**
     * Builds one TextPart per non-null point, anchored at that point. A geometry that is not a
     * GeometryText is swapped for an empty GeometryText, whose fields then supply the points and
     * texts.
     */
    private static GeoText toGeoText(com.torrerio.services.components.commontypes.Geometry geometry) {
        GeometryText geomText = new GeometryText();
        // The cast shares the caller's arrays; nothing is copied before the loop.
        if (geometry instanceof GeometryText) {
            geomText = (GeometryText) geometry;
        }
        GeoText geoText = new GeoText();
        int size = geomText.points.length;
        // The shared text style applies to the whole GeoText; getUGOTextStyle returns a default
        // style when none is given.
        geoText.setTextStyle(getUGOTextStyle(geomText.textStyle));
        TextPart part;
        for (int i = 0; i < size; i++) {
            // Null anchor points are skipped, so the engine text can have fewer parts than points.
            if (geometry.points[i] != null) {
                part = new TextPart();
                part.setAnchorPoint(new com.torrerio.data.Point2D(geomText.points[i].x, geomText.points[i].y));
                // Texts and rotations are applied per part only when their arrays cover every
                // point; e.g. three points with two texts leaves all three parts without text.
                if (geomText.texts != null && geomText.texts.length >= size) {
                    part.setText(geomText.texts[i]);
                }
                // Rotations follow the same all-or-nothing rule as texts, checked separately, so
                // texts can apply while rotations do not.
                if (ArrayUtils.isNotEmpty(geomText.rotations) && geomText.rotations.length >= size) {
                    part.setRotation(geomText.rotations[i]);
                }
                geoText.addPart(part);
            }
        }
        geoText.setID(geometry.id);
        return geoText;
    }

    /**
     * EPS text needs exactly one point, which must be a PointEPS, and at least one text; with any
     * other point count an IllegalArgumentException with a localized message is thrown.
     */
    private static GeoTextEPS toGeoTextEPS(com.torrerio.services.components.commontypes.Geometry geometry) {
        GeometryText geomText = new GeometryText();
        if (geometry instanceof GeometryText) {
            geomText = (GeometryText) geometry;
        }
        GeoTextEPS textEPS = new GeoTextEPS();
        // Only texts[0] is used; further texts are ignored.
        if (geomText.points.length == 1) {
            textEPS.setText(geomText.texts[0]);
            PointEPS pEPS1 = (PointEPS) geomText.points[0];
            textEPS.add(new com.torrerio.data.PointEPS(pEPS1.x, pEPS1.y, pEPS1.z,
                    fromPointEPSType(pEPS1.type), pEPS1.name));
            textEPS.setID(geometry.id);
            textEPS.setTextStyle(getUGOTextStyle(geomText.textStyle));
            return textEPS;
        } else {
            // The message key names the failing conversion; getUGOGeometry does not catch this, so
            // it reaches the caller.
            throw new IllegalArgumentException(resourceManager.getMessage("toGeoTextEPS.parameter"));
        }
    }

    /**
     * Parametric text follows the EPS text rules: one PointParametric, the first text, and an
     * IllegalArgumentException otherwise.
     */
    private static GeoTextParametric toGeoTextParametric(com.torrerio.services.components.commontypes.Geometry geometry) {
        GeometryText geomText = new GeometryText();
        if (geometry instanceof GeometryText) {
            geomText = (GeometryText) geometry;
        }
        GeoTextParametric textParametric = new GeoTextParametric();
        if (geomText.points.length == 1) {
            textParametric.setText(geomText.texts[0]);
            PointParametric pointParametric = (PointParametric) geomText.points[0];
            textParametric.add(new com.torrerio.data.PointParametric(pointParametric.x, pointParametric.y, pointParametric.z,
                    fromPointParametricType(pointParametric.type), pointParametric.name));
            textParametric.setID(geometry.id);
            textParametric.setTextStyle(getUGOTextStyle(geomText.textStyle));
            return textParametric;
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage("toGeoTextParametric.parameter"));
        }
    }

    /**
     * With fewer than two parts all points form one measured part; otherwise points are sliced by
     * the parts counts like toPoint2DsList. Every point must be a PointWithMeasure or the cast
     * throws, and null points are skipped.
     */
    private static GeoLineM toGeoLineM(Route route) {
        GeoLineM geoLineM = new GeoLineM();
        // A null or single-entry parts array means one part, matching the single-part rule in
        // toPoint2DsList.
        if (route.parts == null || route.parts.length < 2) {
            PointMs pointMs = new PointMs();
            for (int i = 0; i < route.points.length; i++) {
                PointWithMeasure pnt = (PointWithMeasure) route.points[i];
                if (pnt != null) {
                    pointMs.add(new PointM(pnt.x, pnt.y, pnt.measure));
                }
            }
            geoLineM.addPart(pointMs);
        } else {
            // k tracks where the next part starts in the flat points array.
            int k = 0;
            for (int i = 0; i < route.parts.length; i++) {
                int pnts = route.parts[i];
                PointMs pointMs = new PointMs();
                for (int j = 0; j < pnts; j++) {
                    PointWithMeasure pnt = (PointWithMeasure) route.points[j + k];
                    if (pnt != null) {
                        pointMs.add(new PointM(pnt.x, pnt.y, pnt.measure));
                    }
                }
                geoLineM.addPart(pointMs);
                k += pnts;
            }
        }

        geoLineM.setID(route.id);
        if (route.style != null) {
            geoLineM.setStyle(getUGOStyle(route.style));
        }
        return geoLineM;
    }

    /**
     * MILIMETER is matched explicitly; every other unit is mapped by name through Enum.valueOf,
     * which throws IllegalArgumentException if the commontypes enum lacks that name. A null unit
     * throws NullPointerException.
     */
    public static Unit getUnit(com.torrerio.data.Unit unit) {
        if (unit.equals(com.torrerio.data.Unit.MILIMETER)) {
            return Unit.MILIMETER;
        }
        return Unit.valueOf(unit.name());
    }

    /**
     * Any failure, including a null mode or a name with no counterpart, yields DEFAULT instead of
     * an exception.
     */
    public static ImageInterpolationMode getUGCImageInterpolationMode(com.torrerio.mapping.ImageInterpolationMode imageInterpolationMode) {
        try {
            return ImageInterpolationMode.valueOf(imageInterpolationMode.name());
        } catch (Exception e) {
            return ImageInterpolationMode.DEFAULT;
        }
    }

    /**
     * Known names map one to one; an unknown name, and a null argument whose NullPointerException
     * is caught, both give DEFAULT.
     */
    public static com.torrerio.mapping.ImageInterpolationMode getUGOImageInterpolationMode(ImageInterpolationMode imageInterpolationMode) {
        try {
            switch (imageInterpolationMode.name()) {
                case "DEFAULT":
                    return com.torrerio.mapping.ImageInterpolationMode.DEFAULT;
                case "HIGH":
                    return com.torrerio.mapping.ImageInterpolationMode.HIGH;
                case "LOW":
                    return com.torrerio.mapping.ImageInterpolationMode.LOW;
                case "NEARESTNEIGHBOR":
                    return com.torrerio.mapping.ImageInterpolationMode.NEARESTNEIGHBOR;
                case "HIGHQUALITYBILINEAR":
                    return com.torrerio.mapping.ImageInterpolationMode.HIGHQUALITYBILINEAR;
                case "HIGHQUALITYBICUBIC":
                    return com.torrerio.mapping.ImageInterpolationMode.HIGHQUALITYBICUBIC;
                default:
                    return com.torrerio.mapping.ImageInterpolationMode.DEFAULT;
            }
        } catch (Exception e) {
            return com.torrerio.mapping.ImageInterpolationMode.DEFAULT;
        }
    }

    /**
     * Reverse of the unit mapping above: MILIMETER explicitly, other names through the engine's
     * parse.
     */
    public static com.torrerio.data.Unit getUnit(Unit unit) {
        if (unit.equals(Unit.MILIMETER)) {
            return com.torrerio.data.Unit.MILIMETER;
        }
        return (com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, unit.name());
    }

    /**
     * The millimetre, centimetre, decimetre and kilometre units, whose engine names use inner
     * capitals, are mapped explicitly.
     */
    public static BufferRadiusUnit getUGOBufferRadiusUnit(com.torrerio.services.components.commontypes.BufferRadiusUnit bufferRadiusUnit) {
        if (bufferRadiusUnit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.MILLIMETER)) {
            return BufferRadiusUnit.MiliMeter;
        } else if (bufferRadiusUnit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.CENTIMETER)) {
            return BufferRadiusUnit.CentiMeter;
        } else if (bufferRadiusUnit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.DECIMETER)) {
            return BufferRadiusUnit.DeciMeter;
        } else if (bufferRadiusUnit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.KILOMETER)) {
            return BufferRadiusUnit.KiloMeter;
        } else {
            // Other units are rewritten to first letter upper and the rest lower before parsing,
            // e.g. the name METER becomes Meter.
            String sourceName = (bufferRadiusUnit.name().substring(0, 1)).concat(bufferRadiusUnit.name().substring(1).toLowerCase());
            return (BufferRadiusUnit) BufferRadiusUnit.parse(BufferRadiusUnit.class, sourceName);
        }
    }

    /**
     * A null recordset gives null; otherwise the work is delegated to
     * QueryHelper.getRecordsetNoDispose with both numeric arguments 0.
     */
    public static Recordset getRecordset(com.torrerio.data.Recordset smRecordset) {
        if (null == smRecordset) {
            return null;
        }
        return QueryHelper.getRecordsetNoDispose(smRecordset, 0, 0);
    }

    // 并不支持所有的扩展Geometry类型，少数Geometry放弃转换。
    public static com.torrerio.services.components.commontypes.Geometry getGeometry(com.torrerio.data.Geometry smGeometry) {
        // Dispatches on the engine geometry type and requires the matching class. Any geometry
        // matching no branch reaches the check at the end and throws IllegalArgumentException
        // naming its type.
        com.torrerio.services.components.commontypes.Geometry geometry = null;
        if (smGeometry == null) {
            return null;
        }
        com.torrerio.data.GeometryType type = smGeometry.getType();

        // Each branch pairs the type constant with an instanceof test, so an object whose type and
        // class disagree counts as unsupported.
        if (com.torrerio.data.GeometryType.GEOPOINT.equals(type) && smGeometry instanceof GeoPoint) {
            geometry = toPointGeometry((GeoPoint) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPOINTEPS.equals(type) && smGeometry instanceof GeoPointEPS) {
            geometry = toPointEPSGeometry((GeoPointEPS) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOLINEEPS.equals(type) && smGeometry instanceof GeoLineEPS) {
            geometry = toLineEPSGeometry((GeoLineEPS) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOREGIONEPS.equals(type) && smGeometry instanceof GeoRegionEPS) {
            geometry = toRegionEPSGeometry((GeoRegionEPS) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOTEXTEPS.equals(type) && smGeometry instanceof GeoTextEPS) {
            geometry = toTextEPSGeometry((GeoTextEPS) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPOINT3D.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoPoint3D) {
            geometry = toPoint3DGeometry((com.torrerio.data.GeoPoint3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOLINE.equals(type) && smGeometry instanceof GeoLine) {
            geometry = toLineGeometry((GeoLine) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOLINE3D.equals(type) && smGeometry instanceof GeoLine3D) {
            geometry = toLine3DGeometry((GeoLine3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOLINEM.equals(type) && smGeometry instanceof GeoLineM) {
            geometry = toLineMGeometry((GeoLineM) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOREGION.equals(type) && smGeometry instanceof GeoRegion) {
            geometry = toRegionGeometry((GeoRegion) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOREGION3D.equals(type) && smGeometry instanceof GeoRegion3D) {
            geometry = toRegion3DGeometry((GeoRegion3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOTEXT.equals(type) && smGeometry instanceof GeoText) {
            geometry = toTextGeometry((GeoText) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOARC.equals(type) && smGeometry instanceof com.torrerio.data.GeoArc) {
            com.torrerio.data.GeoArc smGeoArc = (com.torrerio.data.GeoArc) smGeometry;
            // CAD shapes are rebuilt from their parameters; only the centre's x and y are read.
            Point2D point2D = new Point2D(smGeoArc.getCenter().getX(), smGeoArc.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoArc(smGeoArc.getID(), point2D,
                    smGeoArc.getRadius(), smGeoArc.getStartAngle(), smGeoArc.getSweepAngle());
        } else if (com.torrerio.data.GeometryType.GEOBSPLINE.equals(type) && smGeometry instanceof com.torrerio.data.GeoBSpline) {
            com.torrerio.data.GeoBSpline smGeoBSpline = (com.torrerio.data.GeoBSpline) smGeometry;
            // Spline control points are copied by getPoint2Ds, which keeps null slots for null
            // engine points.
            geometry = new com.torrerio.services.components.commontypes.GeoBSpline(smGeoBSpline.getID(),
                    getPoint2Ds(smGeoBSpline.getControlPoints()));
        } else if (com.torrerio.data.GeometryType.GEOCARDINAL.equals(type) && smGeometry instanceof com.torrerio.data.GeoCardinal) {
            com.torrerio.data.GeoCardinal smGeoCardinal = (com.torrerio.data.GeoCardinal) smGeometry;
            geometry = new com.torrerio.services.components.commontypes.GeoCardinal(smGeoCardinal.getID(),
                    getPoint2Ds(smGeoCardinal.getControlPoints()));
        } else if (com.torrerio.data.GeometryType.GEOCHORD.equals(type) && smGeometry instanceof com.torrerio.data.GeoChord) {
            com.torrerio.data.GeoChord smGeoChord = (com.torrerio.data.GeoChord) smGeometry;
            Point2D center = new Point2D(smGeoChord.getCenter().getX(), smGeoChord.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoChord(smGeoChord.getID(), center,
                    smGeoChord.getSemimajorAxis(), smGeoChord.getSemiminorAxis(), smGeoChord.getStartAngle(),
                    smGeoChord.getSweepAngle(), smGeoChord.getRotation());
        } else if (com.torrerio.data.GeometryType.GEOCIRCLE.equals(type) && smGeometry instanceof com.torrerio.data.GeoCircle) {
            com.torrerio.data.GeoCircle smGeoCircle = (com.torrerio.data.GeoCircle) smGeometry;
            Point2D center = new Point2D(smGeoCircle.getCenter().getX(), smGeoCircle.getCenter().getY());
            geometry = new com.torrerio.services.components.commontypes.GeoCircle(smGeoCircle.getID(), center, smGeoCircle.getRadius());
        } else if (com.torrerio.data.GeometryType.GEOCURVE.equals(type) && smGeometry instanceof com.torrerio.data.GeoCurve) {
            com.torrerio.data.GeoCurve smCurve = (com.torrerio.data.GeoCurve) smGeometry;
            geometry = new com.torrerio.services.components.commontypes.GeoCurve(smCurve.getID(), getPoint2Ds(smCurve.getControlPoints()));
        } else if (com.torrerio.data.GeometryType.GEOELLIPSE.equals(type) && smGeometry instanceof com.torrerio.data.GeoEllipse) {
            com.torrerio.data.GeoEllipse smGeoEllipse = (com.torrerio.data.GeoEllipse) smGeometry;
            Point2D point2D = new Point2D(smGeoEllipse.getCenter().getX(), smGeoEllipse.getCenter().getY());
            // Ellipse arguments go to the commontypes constructor as id, centre, rotation,
            // semi-major and semi-minor axes; this order differs from the engine constructor used
            // in toSMGeometry and has to match the commontypes parameter list.
            geometry = new com.torrerio.services.components.commontypes.GeoEllipse(smGeoEllipse.getID(), point2D,
                    smGeoEllipse.getRotation(), smGeoEllipse.getSemimajorAxis(), smGeoEllipse.getSemiminorAxis());
        } else if (com.torrerio.data.GeometryType.GEOELLIPTICARC.equals(type) && smGeometry instanceof com.torrerio.data.GeoEllipticArc) {
            com.torrerio.data.GeoEllipticArc smGeoEllipticArc = (com.torrerio.data.GeoEllipticArc) smGeometry;
            Point2D center2 = new Point2D(smGeoEllipticArc.getCenter().getX(), smGeoEllipticArc.getCenter().getY());
            // Elliptic arcs follow the ellipse order and then add start and sweep angles.
            geometry = new com.torrerio.services.components.commontypes.GeoEllipticArc(smGeoEllipticArc.getID(),
                    center2, smGeoEllipticArc.getRotation(), smGeoEllipticArc.getSemimajorAxis(), smGeoEllipticArc.getSemiminorAxis(),
                    smGeoEllipticArc.getStartAngle(), smGeoEllipticArc.getSweepAngle());
        } else if (com.torrerio.data.GeometryType.GEOPIE.equals(type) && smGeometry instanceof com.torrerio.data.GeoPie) {
            com.torrerio.data.GeoPie smGeoPie = (com.torrerio.data.GeoPie) smGeometry;
            Point2D center3 = new Point2D(smGeoPie.getCenter().getX(), smGeoPie.getCenter().getY());
            // Pies use the same argument order as elliptic arcs.
            geometry = new com.torrerio.services.components.commontypes.GeoPie(smGeoPie.getID(), center3, smGeoPie.getRotation(),
                    smGeoPie.getSemimajorAxis(), smGeoPie.getSemiminorAxis(), smGeoPie.getStartAngle(), smGeoPie.getSweepAngle());
        } else if (com.torrerio.data.GeometryType.GEORECTANGLE.equals(type) && smGeometry instanceof com.torrerio.data.GeoRectangle) {
            com.torrerio.data.GeoRectangle smGeoRectangle = (com.torrerio.data.GeoRectangle) smGeometry;
            Point2D center4 = new Point2D(smGeoRectangle.getCenter().getX(), smGeoRectangle.getCenter().getY());
            // Height is passed before width here, while toSMGeometry passes width first to the
            // engine; the two orders must stay in step with their constructors.
            geometry = new com.torrerio.services.components.commontypes.GeoRectangle(smGeoRectangle.getID(), center4,
                    smGeoRectangle.getHeight(), smGeoRectangle.getWidth(), smGeoRectangle.getRotation());
        } else if (com.torrerio.data.GeometryType.GEOROUNDRECTANGLE.equals(type) && smGeometry instanceof com.torrerio.data.GeoRoundRectangle) {
            com.torrerio.data.GeoRoundRectangle smGeoRoundRectangle = (com.torrerio.data.GeoRoundRectangle) smGeometry;
            Point2D center5 = new Point2D(smGeoRoundRectangle.getCenter().getX(), smGeoRoundRectangle.getCenter().getY());
            // Round rectangles pass height, width, the corner radii in x and y, then rotation.
            geometry = new com.torrerio.services.components.commontypes.GeoRoundRectangle(smGeoRoundRectangle.getID(), center5, smGeoRoundRectangle.getHeight(),
                    smGeoRoundRectangle.getWidth(), smGeoRoundRectangle.getRadiusX(), smGeoRoundRectangle.getRadiusY(), smGeoRoundRectangle.getRotation());
        } else if (com.torrerio.data.GeometryType.GEOMODEL.equals(type) && smGeometry instanceof com.torrerio.data.GeoModel) {
            // Models carry name, bounding box and 3D transform only; model data is carried only by
            // GeoModel3D.
            geometry = toGeoModelGeometry((com.torrerio.data.GeoModel) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOCOMPOUND.equals(type) && smGeometry instanceof GeoCompound) {
            // Compounds recurse through getGeometry for every part, so an unsupported part makes
            // the whole conversion throw.
            geometry = toCompoundGeometry((GeoCompound) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOMODEL3D.equals(type) && smGeometry instanceof com.torrerio.data.GeoModel3D) {
            // GeoModel3D also carries the model bytes, split into suffix and body by
            // toGeoModel3DGeometry.
            geometry = toGeoModel3DGeometry((com.torrerio.data.GeoModel3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOCIRCLE3D.equals(type) && smGeometry instanceof GeoCircle3D) {
            geometry = toCircle3DGeometry((GeoCircle3D) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOSPHERE.equals(type) && smGeometry instanceof com.torrerio.data.GeoSphere) {
            geometry = toSphereGeometry((com.torrerio.data.GeoSphere) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPARAMETRICPOINT.equals(type)
                && smGeometry instanceof GeoPointParametric) {
            geometry = toPointParametricGeometry((GeoPointParametric) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPARAMETRICLINE.equals(type)
                && smGeometry instanceof GeoLineParametric) {
            geometry = toLineParametricGeometry((GeoLineParametric) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPARAMETRICREGION.equals(type)
                && smGeometry instanceof GeoRegionParametric) {
            geometry = toRegionParametricGeometry((GeoRegionParametric) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOPARAMETRICTEXT.equals(type)
                && smGeometry instanceof GeoTextParametric) {
            geometry = toTextParametricGeometry((GeoTextParametric) smGeometry);
        } else if (com.torrerio.data.GeometryType.GEOCOMPOUNDCURVE.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoCompoundCurve) {
            // Curve types that commontypes does not carry back are flattened: compound curves,
            // Bezier curves and multi-curves become LINE, and curve polygons and multi-surfaces
            // become REGION, so a round trip through getUGOGeometry yields a plain line or region,
            // not the original curve type.
            geometry = toLineGeometry(((com.torrerio.data.GeoCompoundCurve) smGeometry).convertToLine());
        } else if (com.torrerio.data.GeometryType.GEOCURVEPOLYGON.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoCurvePolygon) {
            geometry = toRegionGeometry(((com.torrerio.data.GeoCurvePolygon) smGeometry).convertToRegion());
        } else if (com.torrerio.data.GeometryType.GEOBEZIER3CURVE.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoBezier3Curve) {
            // The argument passed to the engine's convertToLine is a fixed 0 here and for the
            // multi-curve.
            geometry = toLineGeometry(((com.torrerio.data.GeoBezier3Curve) smGeometry).convertToLine(0));
        } else if (com.torrerio.data.GeometryType.GEOMULTICURVE.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoMultiCurve) {
            geometry = toLineGeometry(((com.torrerio.data.GeoMultiCurve) smGeometry).convertToLine(0));
        } else if (com.torrerio.data.GeometryType.GEOMULTISURFACE.equals(type)
                && smGeometry instanceof com.torrerio.data.GeoMultiSurface) {
            geometry = toRegionGeometry(((com.torrerio.data.GeoMultiSurface) smGeometry).convertToGeoRegion(0));
        }

        // Reaching this point with no geometry means no branch matched; the message includes the
        // engine type name.
        if (geometry == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("getGeometry.unsupportedType",
                    smGeometry.getType().name()));
        }
        // The style is applied after dispatch, so every converted type, flattened curves included,
        // carries it.
        if (smGeometry.getStyle() != null) {
            geometry.style = getStyle(smGeometry.getStyle());
        }
        return geometry;
    }

    /**
     * Keeps only the first engine point, the text and the rotation taken from the text style, so
     * the result has exactly one point, one text, one rotation and parts {1}.
     */
    private static com.torrerio.services.components.commontypes.Geometry toTextParametricGeometry(GeoTextParametric smGeoTextParametric) {
        GeometryText text = new GeometryText();
        text.type = GeometryType.GEOPARAMETRICTEXT;
        text.id = smGeoTextParametric.getID();
        com.torrerio.data.PointParametric smPointParametric = smGeoTextParametric.get(0);
        text.points = new Point2D[1];
        text.points[0] = new PointParametric(smPointParametric.getX(), smPointParametric.getY(),
                smPointParametric.getZ(), fromPointParametricType(smPointParametric.getType()),
                smPointParametric.getName());
        text.texts = new String[]{smGeoTextParametric.getText()};
        text.textStyle = getTextStyle(smGeoTextParametric.getTextStyle());
        text.parts = new int[]{text.points.length};
        // The rotation is read from the text style, so the engine text style must be non-null
        // here.
        text.rotations = new double[]{smGeoTextParametric.getTextStyle().getRotation()};
        return text;
    }

    /**
     * Rebuilds parts by finding closing points: a part ends when a point repeats the part's first
     * point exactly in x, y and z. For example A B C A D E D gives parts {4,3}; points after the
     * last closing point stay in points but are counted in no part.
     */
    private static com.torrerio.services.components.commontypes.Geometry toRegionParametricGeometry(GeoRegionParametric smGeoRegionParametric) {
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.id = smGeoRegionParametric.getID();
        geometry.type = GeometryType.GEOPARAMETRICREGION;
        int pointCount = smGeoRegionParametric.getCount();
        List<Point2D> points = new ArrayList<Point2D>();
        List<Point2D> tempList = new ArrayList<Point2D>();
        ArrayList partsList = new ArrayList(pointCount);
        PointParametric firstPoint, currentPoint;
        for (int i = 0; i < pointCount; i++) {
            com.torrerio.data.PointParametric smPointParametric = smGeoRegionParametric.get(i);
            currentPoint = new PointParametric(smPointParametric.getX(), smPointParametric.getY(),
                    smPointParametric.getZ(), fromPointParametricType(smPointParametric.getType()),
                    smPointParametric.getName());
            points.add(currentPoint);
            // tempList holds the points of the part in progress; its first element is the point
            // that closes it.
            if (tempList.size() > 0) {
                firstPoint = (PointParametric) tempList.get(0);
                tempList.add(currentPoint);
                // Exact double equality is used, so a closing point that differs by rounding does
                // not end the part.
                if ((firstPoint.x == currentPoint.x) && (firstPoint.y == currentPoint.y) && (firstPoint.z == currentPoint.z)) {
                    partsList.add(tempList.size());
                    tempList.clear();
                }
            } else {
                tempList.add(currentPoint);
            }

        }
        partsList.trimToSize();
        geometry.points = new PointParametric[points.size()];
        geometry.points = points.toArray(geometry.points);

        geometry.parts = new int[partsList.size()];
        for (int i = 0; i < partsList.size(); i++) {
            geometry.parts[i] = ((Integer) partsList.get(i)).intValue();
        }
        return geometry;
    }

    /**
     * Converts each member curve through getGeometry in order; an unsupported member type makes
     * that call throw.
     */
    private static com.torrerio.services.components.commontypes.Geometry toCompoundCurveGeometry(com.torrerio.data.GeoCompoundCurve smGeoCompoundCurve) {
        com.torrerio.services.components.commontypes.GeoCompoundCurve geoCompoundCurve = new com.torrerio.services.components.commontypes.GeoCompoundCurve();
        int curveCount = smGeoCompoundCurve.getCurveCount();
        for (int i = 0; i < curveCount; i++) {
            com.torrerio.services.components.commontypes.Geometry geometry = getGeometry(smGeoCompoundCurve.getCurve(i));
            geoCompoundCurve.curves.add(geometry);
        }
        return geoCompoundCurve;
    }

    /**
     * Converts each ring through getGeometry in order, with the same failure rule as
     * toCompoundCurveGeometry.
     */
    private static com.torrerio.services.components.commontypes.Geometry toCurvePolygonGeometry(com.torrerio.data.GeoCurvePolygon smGeoCurvePolygon) {
        GeoCurvePolygon geoCurvePolygon = new GeoCurvePolygon();
        int ringCount = smGeoCurvePolygon.getRingCount();
        for (int i = 0; i < ringCount; i++) {
            com.torrerio.services.components.commontypes.Geometry geometry = getGeometry(smGeoCurvePolygon.getRing(i));
            geoCurvePolygon.rings.add(geometry);
        }
        return geoCurvePolygon;
    }

    /**
     * Rebuilds parts from break points: each part's count includes its break point, and a trailing
     * run without one becomes the last part. For example types N N B N give parts {3,1} and N N B
     * gives {3}; a line with no points throws IndexOutOfBoundsException at the last-point check.
     */
    private static com.torrerio.services.components.commontypes.Geometry toLineParametricGeometry(GeoLineParametric smGeoLineParametric) {
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.type = GeometryType.GEOPARAMETRICLINE;
        geometry.id = smGeoLineParametric.getID();
        int itemCount = 0;
        int pointCount = smGeoLineParametric.getCount();
        List points = new ArrayList();
        ArrayList partsList = new ArrayList(pointCount);
        for (int i = 0; i < pointCount; i++) {
            com.torrerio.data.PointParametric smPointParametric = smGeoLineParametric.get(i);
            PointParametric currentPoint = new PointParametric(smPointParametric.getX(), smPointParametric.getY(),
                    smPointParametric.getZ(), fromPointParametricType(smPointParametric.getType()),
                    smPointParametric.getName());
            points.add(currentPoint);
            itemCount++;
            // 添加断点
            if (currentPoint.type.equals(PointParametricType.BreakPoint)) {
                // The count recorded includes the break point, since itemCount was incremented
                // before the test.
                partsList.add(itemCount);
                itemCount = 0;
            }
        }
        // 最后一个点如果不是断点，则partsList最后一项没有被设置。
        if (!((PointParametric) points.get(points.size() - 1)).type
                .equals(PointParametricType.BreakPoint)) {
            // Adds the trailing run that did not end in a break point.
            partsList.add(itemCount);
            itemCount = 0;
        }
        partsList.trimToSize();
        geometry.points = new PointParametric[points.size()];
        geometry.points = (Point2D[]) points.toArray(geometry.points);
        geometry.parts = new int[partsList.size()];
        for (int i = 0; i < partsList.size(); i++) {
            geometry.parts[i] = (Integer) partsList.get(i);
        }
        return geometry;
    }

    /**
     * A parametric point geometry is read from its first engine point only; parts is {1}.
     */
    private static com.torrerio.services.components.commontypes.Geometry toPointParametricGeometry(GeoPointParametric smGeoPointParametric) {
        com.torrerio.data.PointParametric point = smGeoPointParametric.get(0);
        PointParametric smPointParametric = new PointParametric(point.getX(), point.getY(), point.getZ(),
                fromPointParametricType(point.getType()), point.getName());
        com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
        geometry.points = new Point2D[1];
        geometry.points[0] = smPointParametric;
        geometry.type = GeometryType.GEOPARAMETRICPOINT;
        geometry.id = smGeoPointParametric.getID();
        geometry.parts = new int[]{1};
        return geometry;
    }

    /**
     * Copies the 3D transform and bounding box, then serialises a non-empty model into a four-byte
     * suffix and the remaining bytes, which applyGeoModel3DProperties joins again on the way back.
     */
    private static com.torrerio.services.components.commontypes.Geometry toGeoModel3DGeometry(com.torrerio.data.GeoModel3D smGeoModel3D) {
        GeoModel3D geoModel3D = new GeoModel3D();
        geoModel3D.type = GeometryType.GEOMODEL3D;
        applyGeometry3DProperties(geoModel3D, smGeoModel3D);
        geoModel3D.boundingBox = toBoundingBox3D(smGeoModel3D.getBoundingBox());
        com.torrerio.data.Model model = smGeoModel3D.getModel();
        // An empty model leaves both model and suffix unset; the engine model is disposed only in
        // the non-empty branch.
        if (!model.isEmpty()) {
            // the first four bytes of the stream file hold the suffix
            geoModel3D.model = model.toStreamFile();
            // The stream must hold at least four bytes; copyOfRange pads with zeros if it is
            // shorter.
            geoModel3D.suffix = Arrays.copyOfRange(geoModel3D.model, 0, 4);
            geoModel3D.model = Arrays.copyOfRange(geoModel3D.model, 4, geoModel3D.model.length);
            // Disposal happens after both copies, so the arrays kept on geoModel3D remain valid.
            model.dispose();
        }
        return geoModel3D;
    }

    /**
     * A 3D circle carries its radius plus the shared 3D transform.
     */
    private static com.torrerio.services.components.commontypes.Geometry toCircle3DGeometry(GeoCircle3D smGeoCircle3D) {
        com.torrerio.services.components.commontypes.GeoCircle3D device = new com.torrerio.services.components.commontypes.GeoCircle3D();
        applyGeometry3DProperties(device, smGeoCircle3D);
        device.radius = smGeoCircle3D.getRadius();
        return device;
    }

    /**
     * A sphere carries its radius plus the shared 3D transform.
     */
    private static com.torrerio.services.components.commontypes.Geometry toSphereGeometry(com.torrerio.data.GeoSphere smGeoSphere) {
        GeoSphere geoSphere = new GeoSphere();
        applyGeometry3DProperties(geoSphere, smGeoSphere);
        geoSphere.radius = smGeoSphere.getRadius();
        return geoSphere;
    }

    /**
     * A null array gives null; every element must be non-null or reading x throws.
     */
    public static Point2Ds getUGOPoint2Ds(Point2D[] point2ds) {
        if (point2ds == null) {
            return null;
        }
        com.torrerio.data.Point2D[] smPoint2Ds = new com.torrerio.data.Point2D[point2ds.length];
        for (int i = 0; i < point2ds.length; i++) {
            // Each point is copied into a new engine Point2D, keeping the input order.
            smPoint2Ds[i] = new com.torrerio.data.Point2D(point2ds[i].x, point2ds[i].y);
        }

        return new Point2Ds(smPoint2Ds);
    }

    /**
     * Null-safe copy of a single engine point into a commontypes Point2D.
     */
    public static Point2D getPoint2D(com.torrerio.data.Point2D smPoint2D) {
        if (smPoint2D == null) {
            return null;
        }
        return new Point2D(smPoint2D.getX(), smPoint2D.getY());
    }

    /**
     * The result has the same length as the engine collection; null items leave null slots instead
     * of being dropped, so indexes line up with the source.
     */
    public static Point2D[] getPoint2Ds(Point2Ds smPoint2Ds) {
        if (smPoint2Ds == null) {
            return null;
        }
        Point2D[] point2ds = new Point2D[smPoint2Ds.getCount()];
        for (int i = 0; i < smPoint2Ds.getCount(); i++) {
            com.torrerio.data.Point2D smPoint = smPoint2Ds.getItem(i);
            // getCount() is re-read on each loop pass.
            if (smPoint != null) {
                point2ds[i] = getPoint2D(smPoint);
            }
        }
        return point2ds;
    }

    /**
     * Null-safe copy of a single engine 3D point.
     */
    public static Point3D getPoint3D(com.torrerio.data.Point3D smPoint3D) {
        if (smPoint3D == null) {
            return null;
        }
        return new Point3D(smPoint3D.getX(), smPoint3D.getY(), smPoint3D.getZ());
    }

	/**
	 * Same slot-preserving rule as getPoint2Ds, for 3D points.
	 */
	public static Point3D[] getPoint3Ds(Point3Ds point3Ds) {

		if (null == point3Ds) {
			return null;
		}
		Point3D[] result = new Point3D[point3Ds.getCount()];
		for (int i = 0; i < point3Ds.getCount(); i++) {
			com.torrerio.data.Point3D dataPoint3D = point3Ds.getItem(i);
			if (null != dataPoint3D) {
				Point3D point3D = new Point3D(dataPoint3D.getX(), dataPoint3D.getY(), dataPoint3D.getZ());
				result[i] = point3D;
			}
		}
		return result;
	}

	/**
	 * Each non-null part goes through getGeometry, so an unsupported part throws; null parts leave
	 * null slots, and with no parts geoParts stays at its default.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toCompoundGeometry(GeoCompound smComponent) {
		GeometryCompound result = new GeometryCompound();
		result.type = GeometryType.GEOCOMPOUND;
		result.id = smComponent.getID();

		int partCount = smComponent.getPartCount();
		// A compound with no parts keeps the default geoParts rather than an empty array.
		if (partCount > 0) {
			result.geoParts = new com.torrerio.services.components.commontypes.Geometry[partCount];
			for (int i = 0; i < partCount; i++) {
				Geometry sgeo = smComponent.getPart(i);
				// Null engine parts are skipped so the slot stays null and indexes still match.
				if (null != sgeo) {
					com.torrerio.services.components.commontypes.Geometry geo = getGeometry(sgeo);
					result.geoParts[i] = geo;
				}
			}
		}
		return result;
	}

	/**
	 * Fills index-aligned points, texts and rotations, one entry per text part; a null part leaves
	 * null and 0 at its index, and parts is not set.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toTextGeometry(GeoText smGeoText) {
		GeometryText textGeometry = new GeometryText();
		textGeometry.type = GeometryType.TEXT;
		textGeometry.id = smGeoText.getID();
		int textCount = smGeoText.getPartCount();
		textGeometry.points = new Point2D[textCount];
		textGeometry.texts = new String[textCount];
		textGeometry.rotations = new double[textCount];
		// Anchor x and y come from the TextPart itself.
		for (int i = 0; i < textCount; i++) {
			TextPart part = smGeoText.getPart(i);
			if (null != part) {
				Point2D point = new Point2D(part.getX(), part.getY());
				textGeometry.points[i] = point;
				textGeometry.texts[i] = part.getText();
				textGeometry.rotations[i] = part.getRotation();
			}
		}

		// The shared text style is converted once for the whole geometry; getTextStyle requires
		// non-null alignments and colors on it.
		textGeometry.textStyle = getTextStyle(smGeoText.getTextStyle());
		return textGeometry;
	}

	/**
	 * Flattens the engine region into per-part counts plus one concatenated points array, the
	 * layout that toPoint2DsList slices on the way back.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toRegionGeometry(GeoRegion smGeoRegion) {
		com.torrerio.services.components.commontypes.Geometry regionGeometry = new com.torrerio.services.components.commontypes.Geometry();
		regionGeometry.type = GeometryType.REGION;
		regionGeometry.id = smGeoRegion.getID();
		// ArrayUtils.clone returns a copy, or null for null, so the result never shares the
		// engine's topology array.
		regionGeometry.partTopo = ArrayUtils.clone(smGeoRegion.getPartTopo());

		// With no parts both parts and points are left unset.
		int partCount = smGeoRegion.getPartCount();
		if (partCount > 0) {
			List<Point2D> pointsList = new ArrayList<Point2D>();
			regionGeometry.parts = new int[partCount];
			for (int i = 0; i < partCount; i++) {
				Point2Ds point2Ds = smGeoRegion.getPart(i);
				if (null != point2Ds) {
					int pointCount = point2Ds.getCount();
					// The count is recorded per part in part order, so parts[i] tells how many of
					// the concatenated points belong to part i.
					regionGeometry.parts[i] = pointCount;
					for (int j = 0; j < pointCount; j++) {
						com.torrerio.data.Point2D point2d = point2Ds.getItem(j);
						if (null != point2d) {
							pointsList.add(new Point2D(point2d.getX(), point2d.getY()));
						}
					}
				}
			}

			// The collected points are copied once more into a fresh array; when every part is
			// empty, points stays at its default.
			int size = pointsList.size();
			if (size > 0) {
				regionGeometry.points = new Point2D[size];
				for (int i = 0; i < size; i++) {
					if (null != pointsList.get(i)) {
						Point2D point = pointsList.get(i);
						regionGeometry.points[i] = new Point2D(point.x, point.y);
					}
				}
			}
		}
		return regionGeometry;
	}

	/**
	 * Rebuilds EPS region parts by finding closing points, as toRegionParametricGeometry does; for
	 * example A B A C C gives parts {3,2}.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toRegionEPSGeometry(GeoRegionEPS smGeoRegionEPS) {
		PointEPS pointEPS;
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.id = smGeoRegionEPS.getID();
		geometry.type = GeometryType.REGIONEPS;
		int pointEPSCount = smGeoRegionEPS.getCount();

		List<PointEPS> listPointEPS = new ArrayList<PointEPS>();
		List<PointEPS> parts = new ArrayList<PointEPS>();
		// Only closed parts are recorded; points after the last closing point belong to no part.
		ArrayList<Integer> intPoint = new ArrayList<Integer>(pointEPSCount);
		for (int i = 0; i < pointEPSCount; i++) {
			com.torrerio.data.PointEPS geoPointEPS = smGeoRegionEPS.get(i);
			pointEPS = new PointEPS(geoPointEPS.getX(), geoPointEPS.getY(), geoPointEPS.getZ(),
					fromGeoPointEPSType(geoPointEPS.getType()), geoPointEPS.getName());
			listPointEPS.add(pointEPS);

			// a part ends where a point repeats the part's first point
			if (parts.size() > 0) {
				PointEPS pointEPSStart = parts.get(0);
				parts.add(pointEPS);
				if (pointEPSStart.x == pointEPS.x && pointEPSStart.y == pointEPS.y && pointEPSStart.z == pointEPS.z) {
					intPoint.add(parts.size());
					parts.clear();
				}
			} else {
				parts.add(pointEPS);
			}
		}
		intPoint.trimToSize();
		geometry.points = new PointEPS[listPointEPS.size()];
		geometry.points = listPointEPS.toArray(geometry.points);
		geometry.parts = new int[intPoint.size()];
		for (int i = 0; i < intPoint.size(); i++) {
			geometry.parts[i] = intPoint.get(i);
		}
		return geometry;
	}

	/**
	 * Keeps the first engine point, the text and the style's rotation; parts is {1}.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toTextEPSGeometry(GeoTextEPS smGeoTextEPS) {
		GeometryText geoText = new GeometryText();
		geoText.type = GeometryType.TEXTEPS;
		geoText.id = smGeoTextEPS.getID();
		// Only index 0 is read; an EPS text whose single point carries the anchor is assumed.
		com.torrerio.data.PointEPS geoPointEPS = smGeoTextEPS.get(0);

		geoText.points = new Point2D[1];
		geoText.points[0] = new PointEPS(geoPointEPS.getX(), geoPointEPS.getY(), geoPointEPS.getZ(),
				fromGeoPointEPSType(geoPointEPS.getType()), geoPointEPS.getName());
		geoText.texts = new String[1];
		geoText.texts[0] = smGeoTextEPS.getText();
		geoText.textStyle = getTextStyle(smGeoTextEPS.getTextStyle());

		geoText.parts = new int[1];
		geoText.parts[0] = geoText.points.length;

		geoText.rotations = new double[1];
		// The rotation comes from the text style, so the engine text style must be non-null.
		geoText.rotations[0] = smGeoTextEPS.getTextStyle().getRotation();

		return geoText;
	}

	/**
	 * 3D region counterpart of toRegionGeometry, with the shared 3D transform copied first.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toRegion3DGeometry(GeoRegion3D smGeoRegion3d) {
		com.torrerio.services.components.commontypes.GeoRegion3D geometry = new com.torrerio.services.components.commontypes.GeoRegion3D();
		applyGeometry3DProperties(geometry, smGeoRegion3d);
		int partCount = smGeoRegion3d.getPartCount();

		if (partCount > 0) {
			List<Point3D> pointsList = new ArrayList<Point3D>();
			geometry.parts = new int[partCount];
			for (int i = 0; i < partCount; i++) {
				Point3Ds point3Ds = smGeoRegion3d.getPart(i);
				if (null != point3Ds) {
					int pointCount = point3Ds.getCount();
					geometry.parts[i] = pointCount;
					for (int j = 0; j < pointCount; j++) {
						com.torrerio.data.Point3D point3d = point3Ds.getItem(j);
						if (null != point3d) {
							pointsList.add(new Point3D(point3d.getX(), point3d.getY(), point3d.getZ()));
						}
					}
				}
			}

			int size = pointsList.size();
			if (size > 0) {
				geometry.points = new Point3D[size];
				for (int i = 0; i < size; i++) {
					if (null != pointsList.get(i)) {
						Point3D point = pointsList.get(i);
						geometry.points[i] = new Point3D(point.x, point.y, point.z);
					}
				}
			}
		}
		return geometry;
	}

	/**
	 * Copies length and the M range, then flattens the parts into point counts and one points
	 * array in the order toGeoLineM slices them.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toLineMGeometry(GeoLineM smGeoLineM) {
		Route geoLineM = new Route();
		geoLineM.type = GeometryType.LINEM;
		geoLineM.id = smGeoLineM.getID();
		// The length and M range are read from the engine line, not recomputed from the points.
		geoLineM.length = smGeoLineM.getLength();
		geoLineM.maxM = smGeoLineM.getMaxM();
		geoLineM.minM = smGeoLineM.getMinM();
		int partCount = smGeoLineM.getPartCount();
		if (partCount > 0) {
			geoLineM.parts = new int[partCount];
			List<PointWithMeasure> pointWithMeasureList = new ArrayList<PointWithMeasure>();
			for (int i = 0; i < partCount; i++) {
				PointMs pointM = smGeoLineM.getPart(i);
				if (null != pointM) {
					int pointcount = pointM.getCount();
					geoLineM.parts[i] = pointcount;
					for (int j = 0; j < pointcount; j++) {
						PointM point = pointM.getItem(j);
						if (null != point) {
							Double m = point.getM();
							// NaN measures are replaced by 0.0, so the commontypes points always
							// hold a number.
							if (Double.isNaN(point.getM())) {
								m = 0.0;
							}
							pointWithMeasureList.add(new PointWithMeasure(point.getX(), point.getY(), m));
						}
					}
				}
			}
			int size = pointWithMeasureList.size();
			if (size > 0) {
				geoLineM.points = new PointWithMeasure[size];
				for (int i = 0; i < size; i++) {
					if (null != pointWithMeasureList.get(i)) {
						PointWithMeasure point = pointWithMeasureList.get(i);
						geoLineM.points[i] = new PointWithMeasure(point.x, point.y, point.measure);
					}
				}
			}
		}
		return geoLineM;
	}

	/**
	 * Same flattening as toRegionGeometry, without partTopo; with zero parts both arrays stay
	 * unset.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toLineGeometry(GeoLine smGeoLine) {
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.type = GeometryType.LINE;
		geometry.id = smGeoLine.getID();
		int partCount = smGeoLine.getPartCount();
		if (partCount > 0) {
			List<Point2D> point2DList = new ArrayList<Point2D>();
			geometry.parts = new int[partCount];
			for (int i = 0; i < partCount; i++) {
				Point2Ds pointDs = smGeoLine.getPart(i);
				if (null != pointDs) {
					int pointcount = pointDs.getCount();
					geometry.parts[i] = pointcount;
					for (int j = 0; j < pointcount; j++) {
						com.torrerio.data.Point2D point2D = pointDs.getItem(j);
						if (null != point2D) {
							point2DList.add(new Point2D(point2D.getX(), point2D.getY()));
						}
					}
				}
			}
			geometry.points = new Point2D[point2DList.size()];
			geometry.points = point2DList.toArray(geometry.points);
		}
		return geometry;
	}

	/**
	 * 3D counterpart of toLineGeometry, with the shared 3D transform copied first.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toLine3DGeometry(GeoLine3D smGeoLine3D) {
		com.torrerio.services.components.commontypes.GeoLine3D geometry = new com.torrerio.services.components.commontypes.GeoLine3D();
		applyGeometry3DProperties(geometry, smGeoLine3D);
		int partCount = smGeoLine3D.getPartCount();

		if (partCount > 0) {
			List<Point3D> point3DList = new ArrayList<Point3D>();
			geometry.parts = new int[partCount];
			for (int i = 0; i < partCount; i++) {
				Point3Ds point3Ds = smGeoLine3D.getPart(i);
				if (null != point3Ds) {
					int pointcount = point3Ds.getCount();
					geometry.parts[i] = pointcount;
					for (int j = 0; j < pointcount; j++) {
						com.torrerio.data.Point3D point3d = point3Ds.getItem(j);
						if (null != point3d) {
							point3DList.add(new Point3D(point3d.getX(), point3d.getY(), point3d.getZ()));
						}
					}
				}
			}

			geometry.points = new Point3D[point3DList.size()];
			geometry.points = point3DList.toArray(geometry.points);
		}
		return geometry;
	}

	/**
	 * EPS lines are split at break points using the same counting as toLineParametricGeometry:
	 * each count includes its break point, and a trailing run forms the last part.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toLineEPSGeometry(GeoLineEPS smGeoLineEPS) {
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.type = GeometryType.LINEEPS;
		geometry.id = smGeoLineEPS.getID();
		int partCount = 0;
		int pointCount = smGeoLineEPS.getCount();
		List<PointEPS> pointEPSList = new ArrayList<PointEPS>();
		ArrayList<Integer> parts = new ArrayList<Integer>(pointCount);
		// a break point closes the current part
		for (int i = 0; i < pointCount; i++) {
			com.torrerio.data.PointEPS pointEPS = smGeoLineEPS.get(i);
			PointEPS p = new PointEPS(pointEPS.getX(), pointEPS.getY(), pointEPS.getZ(),
					fromGeoPointEPSType(pointEPS.getType()), pointEPS.getName());
			pointEPSList.add(p);
			partCount++;
			// The count recorded includes this break point before the counter is reset.
			if (p.type.equals(PointEPSType.BreakPoint)) {
				parts.add(partCount);
				partCount = 0;
			}
		}
		// A trailing run after the last break point becomes a final part; an EPS line with no
		// points throws IndexOutOfBoundsException here.
		if (!pointEPSList.get(pointEPSList.size() - 1).type.equals(PointEPSType.BreakPoint)) {
			parts.add(partCount);
			partCount = 0;
		}
		parts.trimToSize();
		geometry.points = new PointEPS[pointEPSList.size()];
		geometry.points = pointEPSList.toArray(geometry.points);
		geometry.parts = new int[parts.size()];
		for (int i = 0; i < parts.size(); i++) {
			geometry.parts[i] = parts.get(i);
		}
		return geometry;
	}

	/**
	 * Points convert to one point with parts {1}.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toPointGeometry(GeoPoint smGeoPoint) {
		Point2D p = new Point2D(smGeoPoint.getX(), smGeoPoint.getY());
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.points = new Point2D[] { p };
		geometry.type = GeometryType.POINT;
		geometry.id = smGeoPoint.getID();
		geometry.parts = new int[] { 1 };
		return geometry;
	}

	/**
	 * Searches the commontypes constants by name; an engine type with no same-named constant maps
	 * to None instead of throwing.
	 */
	public static PointEPSType fromGeoPointEPSType(com.torrerio.data.PointEPSType geoType) {
		String name = geoType.name();
		for (PointEPSType type : PointEPSType.values()) {
			if (name.equals(type.name())) {
				return type;
			}
		}
		return PointEPSType.None;
	}

	/**
	 * Parametric twin of fromGeoPointEPSType, with None as the fallback.
	 */
	public static PointParametricType fromPointParametricType(com.torrerio.data.PointParametricType geoType) {
		String name = geoType.name();
		for (PointParametricType type : PointParametricType.values()) {
			if (name.equals(type.name())) {
				return type;
			}
		}
		return PointParametricType.None;
	}

	/**
	 * Reverse mapping by name into the engine enum, with the engine's None as the fallback.
	 */
	public static com.torrerio.data.PointEPSType fromPointEPSType(PointEPSType type) {
		for (com.torrerio.data.PointEPSType type2 : com.torrerio.data.PointEPSType.values()) {
			if (type.name().equals(type2.name())) {
				return type2;
			}
		}
		return com.torrerio.data.PointEPSType.None;
	}

	/**
	 * Reverse parametric mapping by name, with the engine's None as the fallback.
	 */
	public static com.torrerio.data.PointParametricType fromPointParametricType(PointParametricType type) {
		for (com.torrerio.data.PointParametricType type2 : com.torrerio.data.PointParametricType.values()) {
			if (type.name().equals(type2.name())) {
				return type2;
			}
		}
		return com.torrerio.data.PointParametricType.None;
	}

	/**
	 * Reads only the first engine EPS point; parts is {1}.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toPointEPSGeometry(GeoPointEPS smGeoPointEPS) {
		com.torrerio.data.PointEPS pointEPS = smGeoPointEPS.get(0);
		PointEPS p = new PointEPS(pointEPS.getX(), pointEPS.getY(), pointEPS.getZ(),
				fromGeoPointEPSType(pointEPS.getType()), pointEPS.getName());
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.points = new Point2D[] { p };
		geometry.type = GeometryType.POINTEPS;
		geometry.id = smGeoPointEPS.getID();
		geometry.parts = new int[] { 1 };
		return geometry;
	}

	/**
	 * Stores the inner point in points and parts, and the x, y and z read from the engine geometry
	 * in the separate fields; toSMGeometry3D reads those fields on the way back.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toPoint3DGeometry(com.torrerio.data.GeoPoint3D smGeoPoint3D) {
		GeoPoint3D geoPoint3D = new GeoPoint3D();
		applyGeometry3DProperties(geoPoint3D, smGeoPoint3D);

		// The inner point is read through three calls to getInnerPoint3D, each returning one
		// coordinate.
		Point3D innerPoint3D = new Point3D(smGeoPoint3D.getInnerPoint3D().getX(), smGeoPoint3D.getInnerPoint3D()
				.getY(), smGeoPoint3D.getInnerPoint3D().getZ());

		geoPoint3D.points = new Point3D[1];
		geoPoint3D.points[0] = innerPoint3D;
		geoPoint3D.parts = new int[] { 1 };
		// These x, y and z are what toSMGeometry3D uses to rebuild the engine point.
		geoPoint3D.x = smGeoPoint3D.getX();
		geoPoint3D.y = smGeoPoint3D.getY();
		geoPoint3D.z = smGeoPoint3D.getZ();
		return geoPoint3D;
	}

	/**
	 * Carries name, bounding box and 3D transform; unlike GeoModel3D no model data is carried.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toGeoModelGeometry(com.torrerio.data.GeoModel smGeoModel) {
		GeoModel geoModel = new GeoModel();
		geoModel.type = GeometryType.GEOMODEL;

		applyGeometry3DProperties(geoModel, smGeoModel);
		geoModel.boundingBox = toBoundingBox3D(smGeoModel.getBoundingBox());
		geoModel.name = smGeoModel.getName();
		return geoModel;
	}

	/**
	 * Requires an engine box with non-null lower and upper corners.
	 */
	private static BoundingBox3D toBoundingBox3D(BoundingBox smBBox) {
		BoundingBox3D boundingBox = new BoundingBox3D();
		boundingBox.lower = new Point3D(smBBox.getLower().getX(), smBBox.getLower().getY(), smBBox.getLower().getZ());
		boundingBox.upper = new Point3D(smBBox.getUpper().getX(), smBBox.getUpper().getY(), smBBox.getUpper().getZ());
		return boundingBox;
	}

	/**
	 * Copies id, rotations, scales and position unconditionally, including non-positive scales,
	 * unlike the reverse overload which skips them.
	 */
	private static void applyGeometry3DProperties(Geometry3D geo3D,
			com.torrerio.data.Geometry3D smGeo3D) {
		geo3D.id = smGeo3D.getID();
		geo3D.rotationX = smGeo3D.getRotationX();
		geo3D.rotationY = smGeo3D.getRotationY();
		geo3D.rotationZ = smGeo3D.getRotationZ();
		geo3D.scaleX = smGeo3D.getScaleX();
		geo3D.scaleY = smGeo3D.getScaleY();
		geo3D.scaleZ = smGeo3D.getScaleZ();
		// The engine position must be non-null; it is read without a check.
		geo3D.position = new Point3D(smGeo3D.getPosition().getX(), smGeo3D.getPosition().getY(), smGeo3D.getPosition()
				.getZ());
	}

    /**
     * Null input gives null. Names, units, projection, parameters and the geographic system are
     * copied when present, then an EPSG code is derived.
     */
    public static PrjCoordSys getPrjCoordSys(com.torrerio.data.PrjCoordSys ugoPrjCoordSys) {

        if (ugoPrjCoordSys == null) {
            return null;
        }

        PrjCoordSys prj = new PrjCoordSys();

        // The name is copied as is, possibly null.
        prj.name = ugoPrjCoordSys.getName();

        // Units are mapped by name with Enum.valueOf, which throws IllegalArgumentException for a
        // unit missing from the commontypes enum.
        if (ugoPrjCoordSys.getDistanceUnit() != null) {
            prj.distanceUnit = Unit.valueOf(Unit.class, ugoPrjCoordSys.getDistanceUnit().name());
        }

        if (ugoPrjCoordSys.getCoordUnit() != null) {
            prj.coordUnit = Unit.valueOf(Unit.class, ugoPrjCoordSys.getCoordUnit().name());
        }

        if (ugoPrjCoordSys.getProjection() != null) {
            prj.projection = new Projection();
            // A projection named no Projection, in any case, maps straight to PRJ_NONPROJECTION
            // without reading the engine type.
            if (ugoPrjCoordSys.getProjection().getName().equalsIgnoreCase("no Projection")) {
                prj.projection.type = ProjectionType.PRJ_NONPROJECTION;
                prj.projection.name = "no Projection";
            } else {
                prj.projection.name = ugoPrjCoordSys.getProjection().getName();
                com.torrerio.data.ProjectionType ugoProjectionType = null;
                // Reading the type can throw for values the engine enum cannot represent; a
                // RuntimeException whose message contains Enum marks the projection PRJ_UNKNOWN,
                // and any other is swallowed leaving the type null.
                try {
                    ugoProjectionType = ugoPrjCoordSys.getProjection().getType();
                } catch (RuntimeException e) {
                    // Only the message text decides whether PRJ_UNKNOWN is set.
                    if (e.getMessage().contains("Enum")) {
                        prj.projection.type = ProjectionType.PRJ_UNKNOWN;
                    }
                }
                if (ugoProjectionType != null) {
                    ProjectionType projectionType;
                    // Two type names are handled specially: for 10000 the projection name is
                    // parsed as an integer and resolved through ProjectionType.valueOf(int),
                    // throwing NumberFormatException if it is not numeric; for 10001 the result is
                    // PRJ_UNKNOWN; any other name maps by name.
                    if ("10000".equals(ugoProjectionType.name())) {
                        projectionType = ProjectionType.valueOf(Integer.parseInt(ugoPrjCoordSys.getProjection().getName()));
                    } else if ("10001".equals(ugoProjectionType.name())) {
                        projectionType = ProjectionType.PRJ_UNKNOWN;
                    } else {
                        projectionType = ProjectionType.valueOf(ProjectionType.class, ugoPrjCoordSys.getProjection().getType().name());
                    }
                    prj.projection.type = projectionType;
                }
            }
        }

        // The system type is mapped by name and throws if the commontypes enum lacks it.
        if (ugoPrjCoordSys.getType() != null) {
            prj.type = PrjCoordSysType.valueOf(PrjCoordSysType.class, ugoPrjCoordSys.getType().name());
        }

        // Parameters are copied field by field; the engine's standard parallels 1 and 2 map to
        // firstStandardParallel and secondStandardParallel.
        if (ugoPrjCoordSys.getPrjParameter() != null) {
            prj.projectionParam = new PrjParameter();
            prj.projectionParam.azimuth = ugoPrjCoordSys.getPrjParameter().getAzimuth();
            prj.projectionParam.centralMeridian = ugoPrjCoordSys.getPrjParameter().getCentralMeridian();
            prj.projectionParam.centralParallel = ugoPrjCoordSys.getPrjParameter().getCentralParallel();
            prj.projectionParam.falseEasting = ugoPrjCoordSys.getPrjParameter().getFalseEasting();
            prj.projectionParam.falseNorthing = ugoPrjCoordSys.getPrjParameter().getFalseNorthing();
            prj.projectionParam.firstPointLongitude = ugoPrjCoordSys.getPrjParameter().getFirstPointLongitude();
            // The naming differs across the two models, so this line and the
            // secondStandardParallel line must stay paired.
            prj.projectionParam.firstStandardParallel = ugoPrjCoordSys.getPrjParameter().getStandardParallel1();
            prj.projectionParam.scaleFactor = ugoPrjCoordSys.getPrjParameter().getScaleFactor();
            prj.projectionParam.secondPointLongitude = ugoPrjCoordSys.getPrjParameter().getSecondPointLongitude();
            prj.projectionParam.secondStandardParallel = ugoPrjCoordSys.getPrjParameter().getStandardParallel2();
            prj.projectionParam.rectifiedAngle = ugoPrjCoordSys.getPrjParameter().getRectifiedAngle();
            prj.projectionParam.projectionPlaneOriginHeight = ugoPrjCoordSys.getPrjParameter().getProjectionPlaneOriginHeight();
        }

        // The geographic system's parts, such as unit, type, prime meridian, datum and spheroid,
        // are each copied only when the engine returns them.
        if (ugoPrjCoordSys.getGeoCoordSys() != null) {
            prj.coordSystem = new CoordSys();
            prj.coordSystem.name = ugoPrjCoordSys.getGeoCoordSys().getName();

            // Each nested enum is mapped by name and throws if commontypes lacks that constant.
            if (ugoPrjCoordSys.getGeoCoordSys().getCoordUnit() != null) {
                prj.coordSystem.unit = Unit.valueOf(Unit.class, ugoPrjCoordSys.getGeoCoordSys().getCoordUnit().name());
            }

            if (ugoPrjCoordSys.getGeoCoordSys().getType() != null) {
                prj.coordSystem.type = CoordSysType.valueOf(CoordSysType.class, ugoPrjCoordSys.getGeoCoordSys().getType().name());
            }

            if (ugoPrjCoordSys.getGeoCoordSys().getGeoSpatialRefType() != null) {
                prj.coordSystem.spatialRefType = SpatialRefType.valueOf(SpatialRefType.class, ugoPrjCoordSys.getGeoCoordSys().getGeoSpatialRefType().name());
            }

            if (ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian() != null) {
                prj.coordSystem.primeMeridian = new PrimeMeridian();
                prj.coordSystem.primeMeridian.name = ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getName();
                prj.coordSystem.primeMeridian.longitudeValue = ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getLongitudeValue();
                if (ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getType() != null) {
                    prj.coordSystem.primeMeridian.type = PrimeMeridianType.valueOf(PrimeMeridianType.class, ugoPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getType().name());
                }
            }

            if (ugoPrjCoordSys.getGeoCoordSys().getGeoDatum() != null) {
                prj.coordSystem.datum = new Datum();
                prj.coordSystem.datum.name = ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getName();
                if (ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getType() != null) {
                    prj.coordSystem.datum.type = DatumType.valueOf(DatumType.class, ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getType().name());
                }

                if (ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid() != null) {
                    prj.coordSystem.datum.spheroid = new Spheroid();
                    prj.coordSystem.datum.spheroid.axis = ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis();
                    prj.coordSystem.datum.spheroid.flatten = ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getFlatten();
                    prj.coordSystem.datum.spheroid.name = ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getName();
                    if (ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getType() != null) {
                        prj.coordSystem.datum.spheroid.type = SpheroidType.valueOf(SpheroidType.class, ugoPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getType().name());
                    }
                }
            }
        }

        // Longitude/latitude systems take their code from the coordinate-system type via
        // PrjCoordSysConversionTool; other systems ask the engine first.
        if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prj.type)) {
            prj.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prj.coordSystem.type);
        } else {
            // The engine result is kept unless it is the sentinel handled below.
            prj.epsgCode = ugoPrjCoordSys.toEPSGCode();

            // -1000: re-identify the EPSG code from the converted coordinate system
            if (prj.epsgCode == -1000) {
                // The fallback lookup works on the converted object and is timed, and the code and
                // elapsed time are written at debug level.
                Stopwatch stopwatch = Stopwatch.createStarted();
                prj.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prj);
                logger.debug(ExtendedMessageFormat.format("got epsgcode ''{0}'', elapsed: {1}.", Integer.valueOf(prj.epsgCode), stopwatch.stop().toString()));
            }
        }
        return prj;
    }

    /**
     * Null input gives null. A positive EPSG code is tried first and returns early on success;
     * otherwise the system is built field by field.
     */
    public static com.torrerio.data.PrjCoordSys getUGOPrjCoordSys(PrjCoordSys prjCoordSys) {

        com.torrerio.data.PrjCoordSys ugoPrjCoordSys = null;

        // The new engine object is replaced in the Mercator and geographic shortcuts, so fields
        // set on it before those returns would be lost.
        if (prjCoordSys != null) {
            ugoPrjCoordSys = new com.torrerio.data.PrjCoordSys();

            // Zero and negative codes skip the lookup and go straight to the field-by-field build.
            if (prjCoordSys.epsgCode > 0) {
                // 当坐标系统类型为墨卡托时
                if (prjCoordSys.epsgCode == 3857
                        || PrjCoordSysType.PCS_MERCATOR == prjCoordSys.type
                        || PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR == prjCoordSys.type) {
                    // Code 3857 and both Mercator types return a freshly built web-mercator system
                    // with scale factor 1 and metre units, ignoring every other field of the
                    // input, its name included.
                    com.torrerio.data.PrjCoordSys prjTemp = new com.torrerio.data.PrjCoordSys();
                    com.torrerio.data.PrjParameter prjParameter = new com.torrerio.data.PrjParameter();
                    // Only the scale factor is set on the parameters; the others keep their engine
                    // defaults.
                    prjParameter.setScaleFactor(1.0);
                    prjTemp.setPrjParameter(prjParameter);

                    prjTemp.setType(com.torrerio.data.PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR);
                    prjTemp.setName("WGS 84 /Pseudo-Mercator");
                    prjTemp.setCoordUnit(com.torrerio.data.Unit.METER);
                    prjTemp.setDistanceUnit(com.torrerio.data.Unit.METER);
                    return prjTemp;
                }

                // When the engine rejects the code, codes strictly between 4000 and 5000 are
                // treated as geographic: PrjCoordSysConversionTool supplies the coordinate-system
                // type and it is wrapped in a longitude/latitude system. E.g. 4326 takes this path
                // if fromEPSGCode fails, 5000 does not.
                if (!ugoPrjCoordSys.fromEPSGCode(prjCoordSys.epsgCode)) {
                    // Other rejected codes fall through to the field-by-field build below.
                    if (prjCoordSys.epsgCode > 4000 && prjCoordSys.epsgCode < 5000) {
                        ugoPrjCoordSys = new com.torrerio.data.PrjCoordSys(com.torrerio.data.PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
                        GeoCoordSysType coordSysType = (GeoCoordSysType) GeoCoordSysType.parse(GeoCoordSysType.class, PrjCoordSysConversionTool.getCoordSysType(prjCoordSys.epsgCode).value());
                        ugoPrjCoordSys.setGeoCoordSys(new com.torrerio.data.GeoCoordSys(coordSysType, GeoSpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE));
                        return ugoPrjCoordSys;
                    }
                } else {
                    return ugoPrjCoordSys;
                }
            }

            // The code is stored even when it is zero or was rejected, before the fields below are
            // applied.
            ugoPrjCoordSys.setEPSGCode(prjCoordSys.epsgCode);

            // Type and units are translated by name through the engine's parse.
            if (prjCoordSys.type != null) {
                ugoPrjCoordSys.setType((com.torrerio.data.PrjCoordSysType) com.torrerio.data.PrjCoordSysType.parse(com.torrerio.data.PrjCoordSysType.class, prjCoordSys.type.name()));
            }

            if (prjCoordSys.coordUnit != null) {
                ugoPrjCoordSys.setCoordUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.coordUnit.name()));
            }

            if (prjCoordSys.distanceUnit != null) {
                ugoPrjCoordSys.setDistanceUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.distanceUnit.name()));
            }

            // The geographic system is applied only for user-defined or longitude/latitude types;
            // a failure while building it is logged at debug level and the system is left without
            // it.
            if (prjCoordSys.coordSystem != null && (PrjCoordSysType.PCS_USER_DEFINED.equals(prjCoordSys.type) || PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.type))) {
                try {
                    GeoCoordSys geoCoordSys = toGeoCoordSys(prjCoordSys);
                    ugoPrjCoordSys.setGeoCoordSys(geoCoordSys);
                } catch (Exception e) {
                    // The exception message and cause are logged, and the rest of the conversion
                    // carries on.
                    logger.debug(e.getMessage(), e.getCause());
                }
            }

            // An empty name leaves the engine's own name.
            if (StringUtils.isNotEmpty(prjCoordSys.name)) {
                ugoPrjCoordSys.setName(prjCoordSys.name);
            }

            // The projection is applied only to user-defined systems, and PRJ_UNKNOWN is not
            // passed on, so the projection then keeps its default type.
            if (prjCoordSys.projection != null && PrjCoordSysType.PCS_USER_DEFINED.equals(prjCoordSys.type)) {
                com.torrerio.data.Projection projection = new com.torrerio.data.Projection();

                // A null projection type likewise leaves the default.
                if (prjCoordSys.projection.type != null && !ProjectionType.PRJ_UNKNOWN.equals(prjCoordSys.projection.type)) {
                    projection.setType((com.torrerio.data.ProjectionType) com.torrerio.data.ProjectionType.parse(com.torrerio.data.ProjectionType.class, prjCoordSys.projection.type.name()));
                }

                ugoPrjCoordSys.setProjection(projection);
            }

            // Parameters are applied only to user-defined systems; the firstStandardParallel and
            // secondStandardParallel fields go to the engine's parallels 1 and 2.
            if (prjCoordSys.projectionParam != null && PrjCoordSysType.PCS_USER_DEFINED.equals(prjCoordSys.type)) {
                com.torrerio.data.PrjParameter prjParameter = new com.torrerio.data.PrjParameter();
                prjParameter.setAzimuth(prjCoordSys.projectionParam.azimuth);
                prjParameter.setCentralMeridian(prjCoordSys.projectionParam.centralMeridian);
                prjParameter.setCentralParallel(prjCoordSys.projectionParam.centralParallel);
                prjParameter.setFalseEasting(prjCoordSys.projectionParam.falseEasting);
                prjParameter.setFalseNorthing(prjCoordSys.projectionParam.falseNorthing);
                prjParameter.setFirstPointLongitude(prjCoordSys.projectionParam.firstPointLongitude);
                prjParameter.setScaleFactor(prjCoordSys.projectionParam.scaleFactor);
                prjParameter.setSecondPointLongitude(prjCoordSys.projectionParam.secondPointLongitude);
                prjParameter.setStandardParallel1(prjCoordSys.projectionParam.firstStandardParallel);
                prjParameter.setStandardParallel2(prjCoordSys.projectionParam.secondStandardParallel);
                prjParameter.setRectifiedAngle(prjCoordSys.projectionParam.rectifiedAngle);
                prjParameter.setProjectionPlaneOriginHeight(prjCoordSys.projectionParam.projectionPlaneOriginHeight);

                ugoPrjCoordSys.setPrjParameter(prjParameter);
            }
        }

        return ugoPrjCoordSys;
    }

    /**
     * The caller checks that coordSystem is non-null. A known type builds a longitude/latitude
     * system of that type; otherwise a default system is used.
     */
    private static GeoCoordSys toGeoCoordSys(PrjCoordSys prjCoordSys) {
        GeoCoordSys ugoCoordSys = null;

        // The type is translated by name through the engine's parse.
        if (prjCoordSys.coordSystem.type != null) {
            GeoCoordSysType geoCoordSysType = (GeoCoordSysType) GeoCoordSysType.parse(GeoCoordSysType.class, prjCoordSys.coordSystem.type.name());
            ugoCoordSys = new GeoCoordSys(geoCoordSysType, GeoSpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE);
        } else {
            ugoCoordSys = new GeoCoordSys();
        }

        // Datum and prime meridian are copied only for GCS_USER_DEFINE; predefined types keep the
        // engine's own.
        if (prjCoordSys.coordSystem.datum != null && CoordSysType.GCS_USER_DEFINE.equals(prjCoordSys.coordSystem.type)) {
            GeoDatum ugoDatum = new GeoDatum();

            if (prjCoordSys.coordSystem.datum.type != null) {
                ugoDatum.setType((GeoDatumType) GeoDatumType.parse(GeoDatumType.class, prjCoordSys.coordSystem.datum.type.name()));
            }

            // The spheroid is considered only when the datum type is named DATUM_USER_DEFINED.
            if (prjCoordSys.coordSystem.datum.spheroid != null && prjCoordSys.coordSystem.datum.type.name().equals(GeoDatumType.DATUM_USER_DEFINED.name())) {
                GeoSpheroid spheroid = new GeoSpheroid();

                if (prjCoordSys.coordSystem.datum.spheroid.type != null) {
                    spheroid.setType((GeoSpheroidType) GeoSpheroidType.parse(GeoSpheroidType.class, prjCoordSys.coordSystem.datum.spheroid.type.name()));
                }

                // Axis, flattening and name are applied only for SPHEROID_USER_DEFINED, and only
                // then is the spheroid attached to the datum.
                if (spheroid.getType() != null && spheroid.getType().equals(GeoSpheroidType.SPHEROID_USER_DEFINED)) {
                    spheroid.setAxis(prjCoordSys.coordSystem.datum.spheroid.axis);
                    spheroid.setFlatten(prjCoordSys.coordSystem.datum.spheroid.flatten);
                    spheroid.setName(prjCoordSys.coordSystem.datum.spheroid.name);
                    ugoDatum.setGeoSpheroid(spheroid);
                }
            }

            // Blank datum names are not written.
            if (StringUtils.isNotBlank(prjCoordSys.coordSystem.datum.name)) {
                ugoDatum.setName(prjCoordSys.coordSystem.datum.name);
            }

            ugoCoordSys.setGeoDatum(ugoDatum);
        }

        // The prime meridian follows the same user-defined rule as the datum.
        if (prjCoordSys.coordSystem.primeMeridian != null && CoordSysType.GCS_USER_DEFINE.equals(prjCoordSys.coordSystem.type)) {
            GeoPrimeMeridian geoPrimeMeridian = new GeoPrimeMeridian();

            if (prjCoordSys.coordSystem.primeMeridian.type != null) {
                geoPrimeMeridian.setType((GeoPrimeMeridianType) GeoPrimeMeridianType.parse(GeoPrimeMeridianType.class, prjCoordSys.coordSystem.primeMeridian.type.name()));
            }

            // Longitude and name are applied only for PRIMEMERIDIAN_USER_DEFINED; the meridian is
            // attached either way.
            if (geoPrimeMeridian.getType().equals(GeoPrimeMeridianType.PRIMEMERIDIAN_USER_DEFINED)) {
                geoPrimeMeridian.setLongitudeValue(prjCoordSys.coordSystem.primeMeridian.longitudeValue);
                if (prjCoordSys.coordSystem.primeMeridian.name != null) {
                    geoPrimeMeridian.setName(prjCoordSys.coordSystem.primeMeridian.name);
                }
            }

            ugoCoordSys.setGeoPrimeMeridian(geoPrimeMeridian);
        }

        // The coordinate unit and name are optional and skipped when absent or empty.
        if (prjCoordSys.coordSystem.unit != null) {
            ugoCoordSys.setCoordUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.coordSystem.unit.name()));
        }

        if (StringUtils.isNotEmpty(prjCoordSys.coordSystem.name)) {
            ugoCoordSys.setName(prjCoordSys.coordSystem.name);
        }

        return ugoCoordSys;
    }

    /**
     * UGO Theme转换成commontypes Theme
     */
    public static Theme getTheme(com.torrerio.mapping.Theme ugoTheme) {
        // Checks run in a fixed order and the first matching instanceof wins; any other theme
        // type, and null, returns null.
        if (ugoTheme instanceof ThemeDotDensity) {
            return getThemeDotDensity((ThemeDotDensity) ugoTheme);
        }

        if (ugoTheme instanceof ThemeCustom) {
            return getThemeCustom((ThemeCustom) ugoTheme);
        }

        if (ugoTheme instanceof ThemeGraduatedSymbol) {
            return getThemeGraduatedSymbol((ThemeGraduatedSymbol) ugoTheme);
        }

        if (ugoTheme instanceof ThemeGraph) {
            return getThemeGraph((ThemeGraph) ugoTheme);
        }

        if (ugoTheme instanceof ThemeGridRange) {
            return getThemeGridRange((ThemeGridRange) ugoTheme);
        }

        if (ugoTheme instanceof ThemeGridUnique) {
            return getThemeGridUnique((ThemeGridUnique) ugoTheme);
        }

        if (ugoTheme instanceof ThemeLabel) {
            return getThemeLabel((ThemeLabel) ugoTheme);
        }

        if (ugoTheme instanceof ThemeRange) {
            return getThemeRange((ThemeRange) ugoTheme);
        }

        if (ugoTheme instanceof ThemeUnique) {
            return getThemeUnique((ThemeUnique) ugoTheme);
        }

        // Null also covers themes with no converter here, so callers cannot tell an unknown type
        // from a null input.
        return null;
    }
	
	/**
	 * Copies each non-null expression; null ones keep the commontypes defaults.
	 */
	public static com.torrerio.services.components.commontypes.ThemeCustom getThemeCustom(ThemeCustom ugoThemeCustom) {
		com.torrerio.services.components.commontypes.ThemeCustom themeCustom = new com.torrerio.services.components.commontypes.ThemeCustom();
		if (ugoThemeCustom.getFillBackColorExpression() != null) {
			themeCustom.fillBackColorExpression = ugoThemeCustom.getFillBackColorExpression();
		}
		if (ugoThemeCustom.getFillForeColorExpression()!= null) {
			themeCustom.fillForeColorExpression = ugoThemeCustom.getFillForeColorExpression();
		}
		if (ugoThemeCustom.getFillGradientAngleExpression()!= null) {
			themeCustom.fillGradientAngleExpression = ugoThemeCustom.getFillGradientAngleExpression();
		}
		if (ugoThemeCustom.getFillGradientModeExpression() != null) {
			themeCustom.fillGradientModeExpression = ugoThemeCustom.getFillGradientModeExpression();
		}
		if (ugoThemeCustom.getFillGradientOffsetRatioXExpression() != null) {
			themeCustom.fillGradientOffsetRatioXExpression = ugoThemeCustom.getFillGradientOffsetRatioXExpression();
		}
		if (ugoThemeCustom.getFillGradientOffsetRatioYExpression() != null
				) {
			themeCustom.fillGradientOffsetRatioYExpression = ugoThemeCustom.getFillGradientOffsetRatioYExpression();
		}
		if (ugoThemeCustom.getFillOpaqueRateExpression() != null) {
			themeCustom.fillOpaqueRateExpression = ugoThemeCustom.getFillOpaqueRateExpression();
		}
		if (ugoThemeCustom.getFillSymbolIDExpression() != null) {
			themeCustom.fillSymbolIDExpression = ugoThemeCustom.getFillSymbolIDExpression();
		}
		if (ugoThemeCustom.getLineColorExpression() != null) {
			themeCustom.lineColorExpression = ugoThemeCustom.getLineColorExpression();
		}
		if (ugoThemeCustom.getMarkerAngleExpression() != null) {
			themeCustom.markerAngleExpression = ugoThemeCustom.getMarkerAngleExpression();
		}
		if (ugoThemeCustom.getMarkerSizeExpression() != null) {
			themeCustom.markerSizeExpression = ugoThemeCustom.getMarkerSizeExpression();
		}
		if (ugoThemeCustom.getMarkerSymbolIDExpression() != null) {
			themeCustom.markerSymbolIDExpression = ugoThemeCustom.getMarkerSymbolIDExpression();
		}
		if (ugoThemeCustom.getLineSymbolIDExpression() != null) {
			themeCustom.lineSymbolIDExpression = ugoThemeCustom.getLineSymbolIDExpression();
		}
		if (ugoThemeCustom.getLineWidthExpression() != null) {
			themeCustom.lineWidthExpression = ugoThemeCustom.getLineWidthExpression();
		}
		return themeCustom;
	}
	
	/**
	 * Converts a label theme: back shape and style, matrix cells, range and unique items, text
	 * sizes and offsets.
	 */
	public static com.torrerio.services.components.commontypes.ThemeLabel getThemeLabel(ThemeLabel ugoThemeLabel) {
		com.torrerio.services.components.commontypes.ThemeLabel themeLabel = new com.torrerio.services.components.commontypes.ThemeLabel();
		// The back style is converted only when present; the leader line style below is converted
		// unconditionally, with getStyle returning an empty Style for null.
		if(ugoThemeLabel.getBackStyle() != null){
			themeLabel.backStyle =getStyle(ugoThemeLabel.getBackStyle());
		}
		// The back shape is mapped by name and throws if commontypes lacks that constant.
		LabelBackShape shape = ugoThemeLabel.getBackShape();
		if (shape != null) {
			themeLabel.labelBackShape = com.torrerio.services.components.commontypes.LabelBackShape.valueOf(
					com.torrerio.services.components.commontypes.LabelBackShape.class, shape.name());
		}
		themeLabel.alongLine = ugoThemeLabel.isAlongLine();
		themeLabel.angleFixed = ugoThemeLabel.isAngleFixed();
		// flowEnabled is always reported as false, and setThemeLabel likewise turns flow off on
		// the engine side.
		themeLabel.flowEnabled = false;
		if (ugoThemeLabel.getAlongLineDirection() != null) {
			themeLabel.alongLineDirection =AlongLineDirection.valueOf(ugoThemeLabel.getAlongLineDirection().name());
		}
		if (ugoThemeLabel.getLabels() != null) {
			LabelMatrix labelMatrix = ugoThemeLabel.getLabels();
			// matrixCells is indexed [column][row] and sized from the engine matrix; cells of any
			// other class stay null.
			themeLabel.matrixCells = new LabelMatrixCell[labelMatrix.getColumnCount()][labelMatrix.getRowCount()];
			for (int i = 0; i < labelMatrix.getColumnCount(); i++) {
				for (int j = 0; j < labelMatrix.getRowCount(); j++) {
					// Nested ThemeLabel cells recurse into getThemeLabel, so a matrix can hold
					// complete label themes.
					Object object = labelMatrix.get(i, j);
					if (object instanceof LabelMatrixImageCell) {
						themeLabel.matrixCells[i][j] = toLabelImageCell((LabelMatrixImageCell) object);
					} else if (object instanceof LabelMatrixSymbolCell) {
						themeLabel.matrixCells[i][j] = toLabelSymbolCell((LabelMatrixSymbolCell) object);
					} else if (object instanceof ThemeLabel) {
						LabelThemeCell labelThemeCell = new LabelThemeCell();
						// The nested label is wrapped in a LabelThemeCell, which setThemeLabel
						// unwraps again.
						labelThemeCell.themeLabel = CommontypesConversion.getThemeLabel((ThemeLabel) object);
						themeLabel.matrixCells[i][j] = labelThemeCell;
					}
				}
			}
		}
		themeLabel.leaderLineDisplayed = ugoThemeLabel.isLeaderLineDisplayed();
		themeLabel.overlapAvoided = ugoThemeLabel.isOverlapAvoided();
		String string = ugoThemeLabel.getLabelExpression();
		// Empty label expressions are not copied, so the commontypes default stays.
		if (string!= null&&string.length()>0) {
			themeLabel.labelExpression = ugoThemeLabel.getLabelExpression();
		}
		themeLabel.labelRepeatInterval = ugoThemeLabel.getLabelRepeatInterval();
		// getStyle returns an empty Style for a null engine leader line style.
		themeLabel.leaderLineStyle = getStyle(ugoThemeLabel.getLeaderLineStyle());
		themeLabel.maxTextHeight = ugoThemeLabel.getMaxTextHeight();
		themeLabel.maxTextWidth = ugoThemeLabel.getMaxTextWidth();
		themeLabel.minTextHeight = ugoThemeLabel.getMinTextHeight();
		themeLabel.minTextWidth = ugoThemeLabel.getMinTextWidth();
		try {
			themeLabel.numericPrecision = ugoThemeLabel.getNumericPrecision();
		} catch (RuntimeException e) {
			// 获取失败时给默认值
			themeLabel.numericPrecision = 10;
		}
		themeLabel.offsetFixed = ugoThemeLabel.isOffsetFixed();
		themeLabel.offsetX = ugoThemeLabel.getOffsetX();
		themeLabel.offsetY = ugoThemeLabel.getOffsetY();
		themeLabel.maxLabelLength = ugoThemeLabel.getMaxLabelLength();
		// When the over-length mode is NONE, maxLabelLength is reported as -1; setThemeLabel sends
		// only positive lengths, so NONE round-trips without a length.
		OverLengthLabelMode mode = ugoThemeLabel.getOverLengthMode();
		if (mode != null) {
			themeLabel.labelOverLengthMode =LabelOverLengthMode.valueOf(LabelOverLengthMode.class, mode.name());
			// The length is overwritten only after it was copied above.
			if(themeLabel.labelOverLengthMode.equals(LabelOverLengthMode.NONE))
				themeLabel.maxLabelLength = -1;
		}
		themeLabel.repeatedLabelAvoided = ugoThemeLabel.isRepeatedLabelAvoided();
		themeLabel.repeatIntervalFixed = ugoThemeLabel.isRepeatIntervalFixed();
		themeLabel.rangeExpression = ugoThemeLabel.getRangeExpression();
		themeLabel.smallGeometryLabeled = ugoThemeLabel.isSmallGeometryLabeled();
		themeLabel.uniformStyle = getTextStyle(ugoThemeLabel.getUniformStyle());
		themeLabel.uniformMixedStyle = getMixedTextStyle(ugoThemeLabel.getUniformMixedStyle());
		ThemeLabelItem[] items = null;
		// Range items are set only when there is at least one; null engine items leave null slots.
		int count = ugoThemeLabel.getCount();
		if (count > 0) {
			items = new ThemeLabelItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeLabelItem item = ugoThemeLabel.getItem(i);
				if (item != null) {
					ThemeLabelItem themeLabelItem = new ThemeLabelItem();
					themeLabelItem.caption = item.getCaption();
					themeLabelItem.style = getTextStyle(item.getStyle());
					themeLabelItem.start = item.getStart();
					themeLabelItem.end = item.getEnd();
					themeLabelItem.visible = item.isVisible();
					items[i] = themeLabelItem;
				}
			}
			themeLabel.items = items;
		}
		themeLabel.uniqueExpression = ugoThemeLabel.getUniqueExpression();
		themeLabel.textSpace = ugoThemeLabel.getAlongLineSpaceRatio();
		
		// Unique items are copied only when the engine returns a collection with entries; null
		// items leave null slots.
		ThemeLabelUniqueItems uniqueItems = ugoThemeLabel.getUniqueItems();
        if(uniqueItems!=null){
            count = uniqueItems.getCount();
            ThemeLabelUniqueItem[] labelUniqueItems = null;
            if (count > 0) {
            	labelUniqueItems = new ThemeLabelUniqueItem[count];
                for (int i = 0; i < count; i++) {
                    com.torrerio.mapping.ThemeLabelUniqueItem item = uniqueItems.getItem(i);
                    if(item!=null){
                    	ThemeLabelUniqueItem  themeLabelUniqueItem = new ThemeLabelUniqueItem();
                    	themeLabelUniqueItem.caption = item.getCaption();
                    	themeLabelUniqueItem.offsetX = item.getOffsetX();
                    	themeLabelUniqueItem.offsetY = item.getOffsetY();
                        themeLabelUniqueItem.style = getTextStyle(item.getStyle());
                        themeLabelUniqueItem.unique = item.getUnique();
                        themeLabelUniqueItem.visible = item.isVisible();
                        labelUniqueItems[i] = themeLabelUniqueItem;
                    }
                }
                themeLabel.uniqueItems = labelUniqueItems;
            }
        }
        
        // memoryData is taken as the engine returns it, without copying.
        themeLabel.memoryData = ugoThemeLabel.getMemoryData();
		return themeLabel;
	}

	/**
	 * Converts a symbol cell's style and symbol-ID field; fillMatrixSymbolCell does the reverse.
	 */
	private static LabelSymbolCell toLabelSymbolCell(LabelMatrixSymbolCell ugoTargetObj) {
		LabelSymbolCell labelSymbolCell = new LabelSymbolCell();
		labelSymbolCell.style = getStyle(ugoTargetObj.getStyle());
		labelSymbolCell.symbolIDField = ugoTargetObj.getSymbolIDField();
		return labelSymbolCell;
	}

	/**
	 * Writes the style and symbol-ID field back onto an engine symbol cell; getUGOStyle gives a
	 * default style for null.
	 */
	private static void fillMatrixSymbolCell(LabelMatrixSymbolCell ugoTargetObj, LabelSymbolCell obj) {
		ugoTargetObj.setStyle(getUGOStyle(obj.style));
		ugoTargetObj.setSymbolIDField(obj.symbolIDField);
	}

	/**
	 * Copies an image cell's size, path field, rotation and fixed-size flag.
	 */
	private static LabelImageCell toLabelImageCell(LabelMatrixImageCell image) {
		LabelImageCell labelImageCell = new LabelImageCell();
		labelImageCell.height = image.getHeight();
		labelImageCell.width = image.getWidth();
		labelImageCell.pathField = image.getPathField();
		labelImageCell.rotation = image.getRotation();
		labelImageCell.sizeFixed = image.isSizeFixed();
		return labelImageCell;
	}

	/**
	 * Reverse of toLabelImageCell onto an engine image cell.
	 */
	private static void fillMatrixImageCell(LabelMatrixImageCell ugoTargetObj, LabelImageCell obj) {
		ugoTargetObj.setHeight(obj.height);
		ugoTargetObj.setWidth(obj.width);
		ugoTargetObj.setPathField(obj.pathField);
		ugoTargetObj.setSizeFixed(obj.sizeFixed);
		ugoTargetObj.setRotation(obj.rotation);
	}

	/**
	 * Unlike the other getters, a null range theme returns null here.
	 */
	public static com.torrerio.services.components.commontypes.ThemeRange getThemeRange(ThemeRange pThemeRange) {
		if (pThemeRange == null) {
			return null;
		}
		com.torrerio.services.components.commontypes.ThemeRange range = new com.torrerio.services.components.commontypes.ThemeRange();
		range.rangeExpression = pThemeRange.getRangeExpression();
		range.precision = pThemeRange.getPrecision();
		int count = pThemeRange.getCount();
		// items always has getCount() slots, an empty array when there are no items, and null
		// engine items leave null slots.
		ThemeRangeItem[] items = new ThemeRangeItem[count];
		
		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeRangeItem item = pThemeRange.getItem(i);
			// Each item's style goes through getStyle, which returns an empty Style for null.
			if (item != null) {
				ThemeRangeItem rangeItem = new ThemeRangeItem();
				rangeItem.caption = item.getCaption();
				rangeItem.visible = item.isVisible();
				rangeItem.start = item.getStart();
				rangeItem.end = item.getEnd();
				rangeItem.style = getStyle(item.getStyle());
				items[i] = rangeItem;
			}
		}
		range.items= items;
		range.memoryData = pThemeRange.getMemoryData();
		return range;
	}

	/**
	 * Copies the expression, default style, items and custom marker expressions.
	 */
	public static com.torrerio.services.components.commontypes.ThemeUnique getThemeUnique(ThemeUnique pThemeUnique) {
		com.torrerio.services.components.commontypes.ThemeUnique themeUnique = new com.torrerio.services.components.commontypes.ThemeUnique();
		themeUnique.uniqueExpression = pThemeUnique.getUniqueExpression();
		// getStyle returns an empty Style when the engine has no default style.
		themeUnique.defaultStyle= getStyle(pThemeUnique.getDefaultStyle());
		int count = pThemeUnique.getCount();
		ThemeUniqueItem[] items = new ThemeUniqueItem[count];
		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeUniqueItem item2 = pThemeUnique.getItem(i);
			if (item2 != null) {
				ThemeUniqueItem uniqueItem = new ThemeUniqueItem();
				uniqueItem.caption = item2.getCaption();
				uniqueItem.visible = item2.isVisible();
				uniqueItem.unique = item2.getUnique();
				uniqueItem.style = getStyle(item2.getStyle());
				items[i] = uniqueItem;
			}
		}
		themeUnique.items= items;
		themeUnique.memoryData =pThemeUnique.getMemoryData();
		// The custom marker expressions are copied as given, possibly null; setThemeUnique writes
		// empty strings back for null.
		themeUnique.customMarkerAngleExpression = pThemeUnique.getCustomMarkerAngleExpression();
		themeUnique.customMarkerSizeExpression = pThemeUnique.getCustomMarkerSizeExpression();
		return themeUnique;
	}

	/**
	 * Copies the dot expression, the value per dot, the style and the memory data.
	 */
	public static com.torrerio.services.components.commontypes.ThemeDotDensity getThemeDotDensity(ThemeDotDensity pThemeDotDensity) {
		com.torrerio.services.components.commontypes.ThemeDotDensity dotDensity = new com.torrerio.services.components.commontypes.ThemeDotDensity();
		dotDensity.dotExpression = pThemeDotDensity.getDotExpression();
		dotDensity.value = pThemeDotDensity.getValue();
		dotDensity.style= getStyle(pThemeDotDensity.getStyle());
		dotDensity.memoryData = pThemeDotDensity.getMemoryData();
		return dotDensity;
	}

	/**
	 * 将UGO ThemeGraduatedSymbol 转换为 components 对象
	 * @param pThemeGraduatedSymbol UGO ThemeGraduatedSymbol 对象
	 * @return components ThemeGraduatedSymbol 对象
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraduatedSymbol getThemeGraduatedSymbol(
			ThemeGraduatedSymbol pThemeGraduatedSymbol) {
		// Copies expression, base value, offsets, display flags and the positive, negative and
		// zero styles.
		com.torrerio.services.components.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol = new com.torrerio.services.components.commontypes.ThemeGraduatedSymbol();
		themeGraduatedSymbol.expression = pThemeGraduatedSymbol.getExpression();
		themeGraduatedSymbol.baseValue = pThemeGraduatedSymbol.getBaseValue();
		themeGraduatedSymbol.offsetX = pThemeGraduatedSymbol.getOffsetX();
		themeGraduatedSymbol.offsetY = pThemeGraduatedSymbol.getOffsetY();
		themeGraduatedSymbol.offsetFixed = pThemeGraduatedSymbol.isOffsetFixed();
		// Flow is always reported as off, as for the label and graph themes.
		themeGraduatedSymbol.flowEnabled = false;
		themeGraduatedSymbol.leaderLineDisplayed = pThemeGraduatedSymbol.isLeaderLineDisplayed();
		themeGraduatedSymbol.negativeDisplayed = pThemeGraduatedSymbol.isNegativeDisplayed();
		themeGraduatedSymbol.zeroDisplayed = pThemeGraduatedSymbol.isZeroDisplayed();
		themeGraduatedSymbol.positiveStyle =getStyle(pThemeGraduatedSymbol.getPositiveStyle());
		// The graduated mode is mapped by name only when present.
		GraduatedMode mode = pThemeGraduatedSymbol.getGraduatedMode();
		if (mode != null) {
			themeGraduatedSymbol.graduatedMode = com.torrerio.services.components.commontypes.GraduatedMode.valueOf(
					com.torrerio.services.components.commontypes.GraduatedMode.class, mode.name());
		}
		themeGraduatedSymbol.leaderLineStyle= getStyle(pThemeGraduatedSymbol.getLeaderLineStyle());
		themeGraduatedSymbol.negativeStyle = getStyle(pThemeGraduatedSymbol.getNegativeStyle());
		themeGraduatedSymbol.zeroStyle =getStyle(pThemeGraduatedSymbol.getZeroStyle());
		themeGraduatedSymbol.memoryData = pThemeGraduatedSymbol.getMemoryData();
		return themeGraduatedSymbol;
	}

	/**
	 * 将UGO ThemeGraph 转换为 components 对象
	 * @param pThemeGraph UGO ThemeGraph 对象
	 * @return components ThemeGraph 对象
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraph getThemeGraph(ThemeGraph pThemeGraph) {
		// Copies axes, text, size and layout settings, then the items with their expressions,
		// styles and memory values.
		com.torrerio.services.components.commontypes.ThemeGraph smThemeGraph= new com.torrerio.services.components.commontypes.ThemeGraph();
		
		// The axes color passes through fromAwtColor's alpha rule.
		smThemeGraph.axesColor =fromAwtColor(pThemeGraph.getAxesColor());
		TextStyle textStyle=pThemeGraph.getAxesTextStyle();
		if (textStyle != null) {
			smThemeGraph.axesTextStyle = getTextStyle(textStyle);
		}
		smThemeGraph.barWidth = pThemeGraph.getBarWidth();
		GraduatedMode mode = pThemeGraph.getGraduatedMode();
		if (mode != null) {
			smThemeGraph.graduatedMode = com.torrerio.services.components.commontypes.GraduatedMode.valueOf(
					com.torrerio.services.components.commontypes.GraduatedMode.class, mode.name());
		}
		GraphAxesTextDisplayMode displayMode = pThemeGraph.getAxesTextDisplayMode();
		if (displayMode != null) {
			smThemeGraph.graphAxesTextDisplayMode = com.torrerio.services.components.commontypes.GraphAxesTextDisplayMode.valueOf(
							com.torrerio.services.components.commontypes.GraphAxesTextDisplayMode.class, displayMode.name());
		}
		
		// The graph text format is mapped by name and throws if commontypes lacks the constant.
		ThemeGraphTextFormat tomatGraph= pThemeGraph.getGraphTextFormat();
		if(tomatGraph != null){
			smThemeGraph.graphTextFormat = GraphTextFormat.valueOf(GraphTextFormat.class, tomatGraph.name());
		}
		
		textStyle = pThemeGraph.getGraphTextStyle();
		if (textStyle != null) {
			smThemeGraph.graphTextStyle = getTextStyle(textStyle);
		}
		ThemeGraphType graphType = pThemeGraph.getGraphType();
		if (graphType != null) {
			smThemeGraph.graphType = com.torrerio.services.components.commontypes.ThemeGraphType.valueOf(
					com.torrerio.services.components.commontypes.ThemeGraphType.class, graphType.name());
		}
		smThemeGraph.axesDisplayed = pThemeGraph.isAxesDisplayed();
		smThemeGraph.axesGridDisplayed = pThemeGraph.isAxesGridDisplayed();
		smThemeGraph.axesTextDisplayed = pThemeGraph.isAxesTextDisplayed();
		// Flow is always reported as off, as in the label and graduated converters.
		smThemeGraph.flowEnabled = false;
		smThemeGraph.graphTextDisplayed = pThemeGraph.isGraphTextDisplayed();
		smThemeGraph.leaderLineDisplayed = pThemeGraph.isLeaderLineDisplayed();
		smThemeGraph.negativeDisplayed = pThemeGraph.isNegativeDisplayed();
		if (pThemeGraph.getLeaderLineStyle() != null) {
			smThemeGraph.leaderLineStyle = getStyle(pThemeGraph.getLeaderLineStyle());
		}
		smThemeGraph.maxGraphSize = pThemeGraph.getMaxGraphSize();
		smThemeGraph.minGraphSize = pThemeGraph.getMinGraphSize();
		smThemeGraph.offsetX = pThemeGraph.getOffsetX();
		smThemeGraph.offsetY = pThemeGraph.getOffsetY();
		smThemeGraph.offsetFixed = pThemeGraph.isOffsetFixed();
		smThemeGraph.overlapAvoided = pThemeGraph.isOverlapAvoided();
		smThemeGraph.graphSizeFixed = pThemeGraph.isGraphSizeFixed();
		smThemeGraph.roseAngle = pThemeGraph.getRoseAngle();
		smThemeGraph.startAngle = pThemeGraph.getStartAngle();
		smThemeGraph.memoryData = pThemeGraph.getMemoryData();
		smThemeGraph.memoryKeys = pThemeGraph.getMemoryKeys();
		// Items are set only when there is at least one; null engine items leave null slots.
		int count = pThemeGraph.getCount();
		ThemeGraphItem[] items = null;
		if (count > 0) {
			items = new ThemeGraphItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeGraphItem item = pThemeGraph.getItem(i);
				if(item != null){
					ThemeGraphItem smObj = new ThemeGraphItem();
					smObj.caption = item.getCaption();
					smObj.graphExpression = item.getGraphExpression();
					GeoStyle style = item.getUniformStyle();
					if (style != null) {
						smObj.uniformStyle = CommontypesConversion.getStyle(style);
					}
					// Memory values are copied element by element, so the result does not share
					// the engine's array.
					double[] temp = item.getMemoryDoubleValues();
					if (temp != null) {
						smObj.memoryDoubleValues = new double[temp.length];
						for (int j = 0; j < temp.length; j++) {
							smObj.memoryDoubleValues[j] = temp[j];
						}
					}
					items[i] = smObj;
				}
			}
			smThemeGraph.items = items;
		}
		return smThemeGraph;
	}

	/**
	 * Copies grid range items with colors, memory data, range mode and the special-value settings.
	 */
	public static com.torrerio.services.components.commontypes.ThemeGridRange getThemeGridRange(ThemeGridRange ugoThemeGridRange) {
		com.torrerio.services.components.commontypes.ThemeGridRange themeGridRange = new com.torrerio.services.components.commontypes.ThemeGridRange();
		// Despite its name, this variable holds the item count; items always has that many slots.
		int unique = ugoThemeGridRange.getCount();
		ThemeGridRangeItem[] items = new ThemeGridRangeItem[unique];
		for (int i = 0; i < unique; i++) {
			com.torrerio.mapping.ThemeGridRangeItem themeGridRangeItem = ugoThemeGridRange.getItem(i);
			if (themeGridRangeItem != null) {
				ThemeGridRangeItem item = new ThemeGridRangeItem();
				item.caption = themeGridRangeItem.getCaption();
				item.visible = themeGridRangeItem.isVisible();
				item.start = themeGridRangeItem.getStart();
				item.end = themeGridRangeItem.getEnd();
				item.color = fromAwtColor(themeGridRangeItem.getColor());
				items[i] = item;
			}
		}
		themeGridRange.memoryData = ugoThemeGridRange.getMemoryData();
		themeGridRange.items = items;
		// convertRangeMode falls back to CUSTOMINTERVAL for modes it does not list.
		themeGridRange.rangeMode = convertRangeMode(ugoThemeGridRange.getRangeMode());
		themeGridRange.specialValueTransparent = ugoThemeGridRange.isSpecialValueTransparent();
		// The special value is read with getThemeSpecialValue, matching setThemeSpecialValue in
		// setThemeGridRange.
		themeGridRange.specialValue = ugoThemeGridRange.getThemeSpecialValue();

		return themeGridRange;
	}

	/**
	 * Anything not listed, null included, becomes CUSTOMINTERVAL.
	 */
	private static RangeMode convertRangeMode(com.torrerio.mapping.RangeMode rangeMode) {
		RangeMode smRangeMode = RangeMode.CUSTOMINTERVAL;
		if (com.torrerio.mapping.RangeMode.EQUALINTERVAL.equals(rangeMode)) {
			smRangeMode = RangeMode.EQUALINTERVAL;
		} else if (com.torrerio.mapping.RangeMode.LOGARITHM.equals(rangeMode)) {
			smRangeMode = RangeMode.LOGARITHM;
		} else if (com.torrerio.mapping.RangeMode.QUANTILE.equals(rangeMode)) {
			smRangeMode = RangeMode.QUANTILE;
		} else if (com.torrerio.mapping.RangeMode.SQUAREROOT.equals(rangeMode)) {
			smRangeMode = RangeMode.SQUAREROOT;
		} else if (com.torrerio.mapping.RangeMode.STDDEVIATION.equals(rangeMode)) {
			smRangeMode = RangeMode.STDDEVIATION;
		}
		return smRangeMode;
	}

	/**
	 * Copies grid unique items with their colors, the default color and the special-value
	 * settings.
	 */
	public static com.torrerio.services.components.commontypes.ThemeGridUnique getThemeGridUnique(ThemeGridUnique ugoThemeGridUnique) {
		com.torrerio.services.components.commontypes.ThemeGridUnique themeGridUnique = new com.torrerio.services.components.commontypes.ThemeGridUnique();
		int count = ugoThemeGridUnique.getCount();
		ThemeGridUniqueItem[] items = new ThemeGridUniqueItem[count];

		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeGridUniqueItem ugoItem = ugoThemeGridUnique.getItem(i);
			if (ugoItem != null) {
				ThemeGridUniqueItem item = new ThemeGridUniqueItem();
				item.caption = ugoItem.getCaption();
				item.visible = ugoItem.isVisible();
				item.unique = ugoItem.getUnique();
				item.color = fromAwtColor(ugoItem.getColor());
				items[i] = item;
			}
		}
		// The default color goes through fromAwtColor's alpha rule.
		themeGridUnique.defaultcolor = fromAwtColor(ugoThemeGridUnique.getDefaultColor());
		themeGridUnique.items = items;
		themeGridUnique.memoryData = ugoThemeGridUnique.getMemoryData();
		themeGridUnique.specialValueTransparent = ugoThemeGridUnique.isSpecialValueTransparent();
		// The special value is read with GetSpecialValue, matching setSpecialValue in
		// setThemeGridUnique.
		themeGridUnique.specialValue = ugoThemeGridUnique.GetSpecialValue();
		return themeGridUnique;
	}

	/**
	 * A null engine theme throws; a null request does nothing.
	 */
	public static void setThemeCustom(com.torrerio.services.components.commontypes.ThemeCustom themeCustom, ThemeCustom smThemeCustom) {
		if (null == smThemeCustom) {
			throw new IllegalArgumentException(resourceManager.getMessage("smThemeCustom.null"));
		}
		// Only non-null expressions overwrite the engine theme, so absent ones keep its current
		// values.
		if (themeCustom != null) {
			if (null != themeCustom.fillBackColorExpression) {
				smThemeCustom.setFillBackColorExpression(themeCustom.fillBackColorExpression);
			}
			if (null != themeCustom.fillForeColorExpression) {
				smThemeCustom.setFillForeColorExpression(themeCustom.fillForeColorExpression);
			}
			if (null != themeCustom.fillGradientAngleExpression) {
				smThemeCustom.setFillGradientAngleExpression(themeCustom.fillGradientAngleExpression);
			}
			if (null != themeCustom.fillGradientModeExpression) {
				smThemeCustom.setFillGradientModeExpression(themeCustom.fillGradientModeExpression);
			}
			if (null != themeCustom.fillGradientOffsetRatioXExpression) {
				smThemeCustom.setFillGradientOffsetRatioXExpression(themeCustom.fillGradientOffsetRatioXExpression);
			}
			if (null != themeCustom.fillGradientOffsetRatioYExpression) {
				smThemeCustom.setFillGradientOffsetRatioYExpression(themeCustom.fillGradientOffsetRatioYExpression);
			}
			if (null != themeCustom.fillOpaqueRateExpression) {
				smThemeCustom.setFillOpaqueRateExpression(themeCustom.fillOpaqueRateExpression);
			}
			if (null != themeCustom.fillSymbolIDExpression) {
				smThemeCustom.setFillSymbolIDExpression(themeCustom.fillSymbolIDExpression);
			}
			if (null != themeCustom.lineColorExpression) {
				smThemeCustom.setLineColorExpression(themeCustom.lineColorExpression);
			}
			if (null != themeCustom.lineSymbolIDExpression) {
				smThemeCustom.setLineSymbolIDExpression(themeCustom.lineSymbolIDExpression);
			}
			if (null != themeCustom.lineWidthExpression) {
				smThemeCustom.setLineWidthExpression(themeCustom.lineWidthExpression);
			}
			if (null != themeCustom.markerAngleExpression) {
				smThemeCustom.setMarkerAngleExpression(themeCustom.markerAngleExpression);
			}
			if (null != themeCustom.markerSizeExpression) {
				smThemeCustom.setMarkerSizeExpression(themeCustom.markerSizeExpression);
			}
			if (null != themeCustom.markerSymbolIDExpression) {
				smThemeCustom.setMarkerSymbolIDExpression(themeCustom.markerSymbolIDExpression);
			}
		}
	}

	/**
	 * Writes a commontypes label theme onto an engine label. A null engine label throws; a null
	 * request does nothing.
	 */
	public static void setThemeLabel(com.torrerio.services.components.commontypes.ThemeLabel themeLabel, ThemeLabel smThemeLabel)
	{
		if (null == smThemeLabel) {
			throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.null"));
		}
		if (themeLabel != null) {
			// Everything else runs in one try block: any exception, including the
			// IllegalArgumentExceptions thrown inside, is caught and logged as a warning, so
			// callers never see it and the label may be left partly updated.
			try {
				// labelBackShape is read first, so a null back shape aborts the whole update
				// before anything is written.
				LabelBackShape smLabelBackShape = (LabelBackShape) LabelBackShape.parse(LabelBackShape.class,
						themeLabel.labelBackShape.name());
				smThemeLabel.setAlongLine(themeLabel.alongLine);
				smThemeLabel.setAngleFixed(themeLabel.angleFixed);
				if (null != themeLabel.alongLineDirection) {
					com.torrerio.mapping.AlongLineDirection direction = (com.torrerio.mapping.AlongLineDirection) com.torrerio.mapping.AlongLineDirection.parse(
							com.torrerio.mapping.AlongLineDirection.class, themeLabel.alongLineDirection.name());
					smThemeLabel.setAlongLineDirection(direction);
				}

				smThemeLabel.setBackShape(smLabelBackShape);

				if (null != themeLabel.backStyle) {
					smThemeLabel.setBackStyle(getUGOStyle(themeLabel.backStyle));
				}
				// Flow is always disabled on the engine side.
				smThemeLabel.setFlowEnabled(false);
				// A label expression is required unless matrix cells are given; with neither, the
				// update stops with a logged error.
				if ((themeLabel.labelExpression != null && themeLabel.labelExpression.length() > 0)
						|| themeLabel.matrixCells != null) {
					smThemeLabel.setLabelExpression(themeLabel.labelExpression);
				} else {
					throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.expression.null"));
				}
				//添加单值、分段专题风格时，RangeExpression不能为NULL
				if (themeLabel.isHavingValidItems() && themeLabel.rangeExpression != null
						&& themeLabel.rangeExpression.length() > 0) {
					// Range items replace the engine's items only when a non-empty range
					// expression comes with them.
					smThemeLabel.setRangeExpression(themeLabel.rangeExpression);
					if (themeLabel.items != null && themeLabel.items.length > 0) {
						// clear() runs before any item is added, so a failed addToTail leaves the
						// label with only the items added so far.
						smThemeLabel.clear();
						for (int i = 0; i < themeLabel.items.length; i++) {
							ThemeLabelItem themeLabelItem = themeLabel.items[i];
							if (themeLabelItem != null) {
								com.torrerio.mapping.ThemeLabelItem smThemeLabelItem =
										new com.torrerio.mapping.ThemeLabelItem();
								smThemeLabelItem.setVisible(themeLabelItem.visible);
								smThemeLabelItem.setStart(themeLabelItem.start);
								smThemeLabelItem.setEnd(themeLabelItem.end);
								if (themeLabelItem.caption != null) {
									smThemeLabelItem.setCaption(themeLabelItem.caption);
								}
								smThemeLabelItem.setStyle(getUGOTextStyle(themeLabelItem.style));
								// A false result aborts the rest of the update through the catch
								// block.
								if (!smThemeLabel.addToTail(smThemeLabelItem)) {
									throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.addToTail.false"));
								}
							}
						}
					}
				}

				// Unique items are written only with a non-blank unique expression; blank captions
				// and unique values are not copied onto the new item.
				if(themeLabel.isHavingValidUniqueItems()&&StringUtils.isNotBlank(themeLabel.uniqueExpression)){
					smThemeLabel.setUniqueExpression(themeLabel.uniqueExpression);
					if(themeLabel.uniqueItems!=null && themeLabel.uniqueItems.length>0) {
						// The engine's unique items are cleared before the new ones are added.
						smThemeLabel.getUniqueItems().clear();
						for (int i = 0; i < themeLabel.uniqueItems.length; i++) {
							ThemeLabelUniqueItem themeLabelUniqueItem = themeLabel.uniqueItems[i];
							if (themeLabelUniqueItem != null) {
								com.torrerio.mapping.ThemeLabelUniqueItem smThemeLabelUniqueItem =
										new com.torrerio.mapping.ThemeLabelUniqueItem();
								if(StringUtils.isNotBlank(themeLabelUniqueItem.caption)){
									smThemeLabelUniqueItem.setCaption(themeLabelUniqueItem.caption);
								}
								smThemeLabelUniqueItem.setOffsetX(themeLabelUniqueItem.offsetX);
								smThemeLabelUniqueItem.setOffsetY(themeLabelUniqueItem.offsetY);
								if(themeLabelUniqueItem.style != null) {
									smThemeLabelUniqueItem.setStyle(getUGOTextStyle(themeLabelUniqueItem.style));
								}
								if(StringUtils.isNotBlank(themeLabelUniqueItem.unique)) {
									smThemeLabelUniqueItem.setUnique(themeLabelUniqueItem.unique);
								}
								smThemeLabelUniqueItem.setVisible(themeLabelUniqueItem.visible);
								// An add result of -1 aborts the rest of the update.
								if (smThemeLabel.getUniqueItems().add(smThemeLabelUniqueItem) == -1) {
									throw new IllegalArgumentException(
											resourceManager.getMessage("setThemeLabel.addThemeUniqueItem.faild"));
								}
							}
						}
					}
				}
				// Sizes and lengths from here on are sent only when positive, so 0 keeps the
				// engine's current value.
				if (themeLabel.labelRepeatInterval > 0) {
					smThemeLabel.setLabelRepeatInterval(themeLabel.labelRepeatInterval);
				}

				smThemeLabel.setLeaderLineDisplayed(themeLabel.leaderLineDisplayed);

				if (themeLabel.leaderLineStyle != null) {
					smThemeLabel.setLeaderLineStyle(getUGOStyle(themeLabel.leaderLineStyle));
				}

				// Text height and width limits follow the same positive-only rule.
				if (themeLabel.maxTextHeight > 0) {
					smThemeLabel.setMaxTextHeight(themeLabel.maxTextHeight);
				}

				if (themeLabel.maxTextWidth > 0) {
					smThemeLabel.setMaxTextWidth(themeLabel.maxTextWidth);
				}

				if (themeLabel.minTextHeight > 0) {
					smThemeLabel.setMinTextHeight(themeLabel.minTextHeight);
				}

				if (themeLabel.minTextWidth > 0) {
					smThemeLabel.setMinTextWidth(themeLabel.minTextWidth);
				}

				if (themeLabel.maxLabelLength > 0) {
					smThemeLabel.setMaxLabelLength(themeLabel.maxLabelLength);
				}

				// Memory data is written only when present and is not cleared otherwise.
				if (themeLabel.memoryData != null) {
					smThemeLabel.setMemoryData(themeLabel.memoryData);
				}

				// The matrix size comes from the outer length and the first inner array's length,
				// so every inner array must be at least that long.
				if (null != themeLabel.matrixCells) {
					LabelMatrix labelMatrix = new LabelMatrix();
					// Sizes are given as columns then rows, the same [column][row] indexing that
					// getThemeLabel builds.
					labelMatrix.setSize(themeLabel.matrixCells.length, themeLabel.matrixCells[0].length);
					for (int i = 0; i < themeLabel.matrixCells.length; i++) {
						for (int j = 0; j < themeLabel.matrixCells[0].length; j++) {
							LabelMatrixCell labelMatrixCell = themeLabel.matrixCells[i][j];
							if (labelMatrixCell instanceof LabelImageCell) {
								LabelMatrixImageCell imageCell = new LabelMatrixImageCell();
								fillMatrixImageCell(imageCell, (LabelImageCell) labelMatrixCell);
								labelMatrix.set(i, j, imageCell);
							} else if (labelMatrixCell instanceof LabelSymbolCell) {
								LabelMatrixSymbolCell symbolCell = new LabelMatrixSymbolCell();
								fillMatrixSymbolCell(symbolCell, (LabelSymbolCell) labelMatrixCell);
								labelMatrix.set(i, j, symbolCell);
							} else if (labelMatrixCell instanceof LabelThemeCell) {
								ThemeLabel internalThemeLabel = new ThemeLabel();
								LabelThemeCell themeCell = (LabelThemeCell) labelMatrixCell;
								// Nested theme cells are written by calling setThemeLabel
								// recursively on a fresh engine label.
								setThemeLabel(themeCell.themeLabel, internalThemeLabel);
								labelMatrix.set(i, j, internalThemeLabel);
							}
						}
					}
					smThemeLabel.setLabels(labelMatrix);
				}

				// Numeric precision, fixed offset and overlap avoidance are written as given.
				smThemeLabel.setNumericPrecision(themeLabel.numericPrecision);
				smThemeLabel.setOffsetFixed(themeLabel.offsetFixed);
				smThemeLabel.setOverlapAvoided(themeLabel.overlapAvoided);

				// Empty offset expressions are not written.
				if (null != themeLabel.offsetX && themeLabel.offsetX.length() > 0) {
					smThemeLabel.setOffsetX(themeLabel.offsetX);
				}

				if (null != themeLabel.offsetY && themeLabel.offsetY.length() > 0) {
					smThemeLabel.setOffsetY(themeLabel.offsetY);
				}

				// A null over-length mode is written as NONE rather than left at its current
				// value.
				if (themeLabel.labelOverLengthMode == null) {
					smThemeLabel.setOverLengthMode(OverLengthLabelMode.NONE);
				} else {
					smThemeLabel.setOverLengthMode((OverLengthLabelMode) OverLengthLabelMode.parse(OverLengthLabelMode.class, themeLabel.labelOverLengthMode.name()));
				}

				// The range expression is written again whenever it is non-null, even when no
				// valid items accompanied it.
				if (null != themeLabel.rangeExpression) {
					smThemeLabel.setRangeExpression(themeLabel.rangeExpression);
				}

				smThemeLabel.setRepeatedLabelAvoided(themeLabel.repeatedLabelAvoided);
				smThemeLabel.setRepeatIntervalFixed(themeLabel.repeatIntervalFixed);
				smThemeLabel.setSmallGeometryLabeled(themeLabel.smallGeometryLabeled);
				// textSpace is applied only above 1; values of 1 or less keep the engine's
				// along-line spacing ratio.
				if (themeLabel.textSpace > 1) {
					smThemeLabel.setAlongLineSpaceRatio(themeLabel.textSpace);
				}

				if (themeLabel.uniformStyle != null) {
					smThemeLabel.setUniformStyle(getUGOTextStyle(themeLabel.uniformStyle));
				}
				// The mixed style is converted by getUGOMixedTextStyle and skipped when absent.
				if (themeLabel.uniformMixedStyle != null) {
					smThemeLabel.setUniformMixedSytle(getUGOMixedTextStyle(themeLabel.uniformMixedStyle));
				}
			} catch (Exception e) {
				String errorMsg = resourceManager.getMessage("setThemeLabel.exception");
				errorMsg = Tool.getExceptionMsg(errorMsg, e);
				logger.warn(errorMsg, e.getCause());
			}
		}
	}

	/**
	 * Null gives null; each optional field is copied only when present.
	 */
	@SuppressWarnings("Duplicates")
	public static MixedTextStyle getUGOMixedTextStyle(LabelMixedTextStyle labelMixedTextStyle) {
		if (labelMixedTextStyle == null) {
			return null;
		}
		MixedTextStyle mixedTextStyle = new MixedTextStyle();
		if (labelMixedTextStyle.defaultStyle != null) {
			mixedTextStyle.setDefaultStyle(getUGOTextStyle(labelMixedTextStyle.defaultStyle));
		}
		mixedTextStyle.setSeparatorEnabled(labelMixedTextStyle.separatorEnabled);
		if (labelMixedTextStyle.separator != null) {
			mixedTextStyle.setSeparator(labelMixedTextStyle.separator);
		}
		if (labelMixedTextStyle.splitIndexes != null) {
			mixedTextStyle.setSplitIndexes(labelMixedTextStyle.splitIndexes);
		}
		if (labelMixedTextStyle.styles != null) {
			TextStyle[] textStyles = new TextStyle[labelMixedTextStyle.styles.length];
			for (int i = 0; i < labelMixedTextStyle.styles.length; i++) {
				textStyles[i] = getUGOTextStyle(labelMixedTextStyle.styles[i]);
			}
			mixedTextStyle.setStyles(textStyles);
		}
		return mixedTextStyle;
	}

	/**
	 * Reverse of getUGOMixedTextStyle; the style array is rebuilt element by element.
	 */
	@SuppressWarnings("Duplicates")
	public static LabelMixedTextStyle getMixedTextStyle(MixedTextStyle mixedTextStyle) {
		if (mixedTextStyle == null) {
			return null;
		}
		LabelMixedTextStyle labelMixedTextStyle = new LabelMixedTextStyle();
		if (mixedTextStyle.getDefaultStyle() != null) {
			labelMixedTextStyle.defaultStyle = getTextStyle(mixedTextStyle.getDefaultStyle());
		}

		labelMixedTextStyle.separatorEnabled = mixedTextStyle.isSeparatorEnabled();

		// Separator and split indexes are copied as the engine returns them, possibly null.
		labelMixedTextStyle.separator = mixedTextStyle.getSeparator();
		labelMixedTextStyle.splitIndexes = mixedTextStyle.getSplitIndexes();
		if (mixedTextStyle.getStyles() != null) {
			com.torrerio.services.components.commontypes.TextStyle[] labelTextStyles = new com.torrerio.services.components.commontypes.TextStyle[mixedTextStyle.getStyles().length];
			for (int i = 0; i < labelTextStyles.length; i++) {
				labelTextStyles[i] = getTextStyle(mixedTextStyle.getStyles()[i]);
			}
			labelMixedTextStyle.styles = labelTextStyles;
		}
		return labelMixedTextStyle;
	}

    /**
     * Second message bundle on the same class name; the set methods below read their messages from
     * it.
     */
    private static final ResourceManager RESOURCEMANAGER = new ResourceManager(CommontypesConversion.class.getName());

    /**
     * 将统计专题图的配置信息component类型转换为ugo类型
     * 
     * @param graph
     * @param smThemeGraph
     */
    public static void setThemeGraph(com.torrerio.services.components.commontypes.ThemeGraph graph, ThemeGraph smThemeGraph) {
        // A null engine theme throws; a null request does nothing.
        if (smThemeGraph == null) {
            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraph.null"));
        }
        // Memory data and keys are written first and apply even when the items are not valid.
        if (graph != null) {
            // A null memoryData is not written, so the engine keeps its current data.
            if (graph.memoryData != null) {
                smThemeGraph.setMemoryData(graph.memoryData);
            }
            if (graph.memoryKeys != null && graph.memoryKeys.length > 0) {
                smThemeGraph.setMemoryKeys(graph.memoryKeys);
            }

            // Items and all graph settings are written only when the request has valid items;
            // otherwise only memory data and keys change.
            if (graph.isHavingValidItems()) {
                int length = graph.items.length;
                // Existing engine items are cleared before the new ones are added.
                smThemeGraph.clear();

                for (int i = 0; i < length; i++) {
                    ThemeGraphItem item = graph.items[i];
                    if (item != null) {
                        com.torrerio.mapping.ThemeGraphItem graphItem = new com.torrerio.mapping.ThemeGraphItem();
                        // Every item needs a uniform style; a missing style throws.
                        if (item.uniformStyle == null) {
                            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraph.item.uniformStyle.null"));
                        }
                        graphItem.setUniformStyle(getUGOStyle(item.uniformStyle));

                        // Memory values take precedence over the graph expression; an item with
                        // neither is skipped with no error.
                        if (item.memoryDoubleValues != null && item.memoryDoubleValues.length > 0) {
                            graphItem.setMemoryDoubleValues((item.memoryDoubleValues));
                        } else if (item.graphExpression != null && !item.graphExpression.equals("")) {
                            graphItem.setGraphExpression(item.graphExpression);
                        } else {
                            // The skipped item is never added, so the engine ends up with fewer
                            // items than the request.
                            continue;
                        }
                        if (item.caption != null) {
                            graphItem.setCaption(item.caption);
                        }

                        // An add result of -1 throws IllegalArgumentException.
                        int newIndex = smThemeGraph.add(graphItem);
                        if (newIndex == -1) {
                            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraph.item.add.invalid"));
                        }
                    }
                }

                // Offsets, colors, styles and sizes follow the items and are written only inside
                // this branch.
                smThemeGraph.setOffsetX(graph.offsetX);
                smThemeGraph.setOffsetY(graph.offsetY);
                smThemeGraph.setOffsetFixed(graph.offsetFixed);

                com.torrerio.services.components.commontypes.Color axesColor = graph.axesColor;
                if (axesColor != null) {
                    smThemeGraph.setAxesColor(toAwtColor(axesColor));
                }
                if (graph.axesTextStyle != null) {
                   smThemeGraph.setAxesTextStyle(getUGOTextStyle(graph.axesTextStyle));
                }
                // Bar width and the graph size limits are sent only when positive.
                double barWidth=graph.barWidth;
                if (barWidth > 0) {
                    smThemeGraph.setBarWidth(barWidth);
                }
                if (graph.graduatedMode != null) {
                    smThemeGraph.setGraduatedMode((GraduatedMode) GraduatedMode.parse(GraduatedMode.class, graph.graduatedMode.name()));
                }
                if (graph.graphTextStyle != null) {
                    smThemeGraph.setGraphTextStyle(getUGOTextStyle(graph.graphTextStyle));
                }
                if (graph.graphTextFormat != null) {
                    smThemeGraph.setGraphTextFormat((ThemeGraphTextFormat) ThemeGraphTextFormat.parse(ThemeGraphTextFormat.class,graph.graphTextFormat.name()));
                }
                if (graph.graphType != null) {
                    smThemeGraph.setGraphType((ThemeGraphType) ThemeGraphType.parse(ThemeGraphType.class,graph.graphType.name()));
                }
                smThemeGraph.setAxesDisplayed(graph.axesDisplayed);
                smThemeGraph.setAxesGridDisplayed(graph.axesGridDisplayed);
                smThemeGraph.setAxesTextDisplayed(graph.axesTextDisplayed);
                // Any display mode other than NONE, null included, turns axis text on, overriding
                // axesTextDisplayed.
                if (!com.torrerio.services.components.commontypes.GraphAxesTextDisplayMode.NONE.equals(graph.graphAxesTextDisplayMode)) {
                    smThemeGraph.setAxesTextDisplayed(true); 
                }
                // The mode itself is written only when present.
                if (graph.graphAxesTextDisplayMode != null) { 
                	smThemeGraph.setAxesTextDisplayMode((GraphAxesTextDisplayMode) GraphAxesTextDisplayMode.parse(GraphAxesTextDisplayMode.class, graph.graphAxesTextDisplayMode.name()));
                }
                // Flow is always disabled.
                smThemeGraph.setFlowEnabled(false);
                smThemeGraph.setGraphTextDisplayed(graph.graphTextDisplayed);
                smThemeGraph.setLeaderLineDisplayed(graph.leaderLineDisplayed);
                smThemeGraph.setNegativeDisplayed(graph.negativeDisplayed);
                smThemeGraph.setOverlapAvoided(graph.overlapAvoided);

                if (graph.leaderLineStyle != null) {
                    smThemeGraph.setLeaderLineStyle(CommontypesConversion.getUGOStyle(graph.leaderLineStyle));
                }
                // Non-positive maxGraphSize and minGraphSize keep the engine values.
                if (graph.maxGraphSize > 0) {
                    smThemeGraph.setMaxGraphSize(graph.maxGraphSize);
                }
                if (graph.minGraphSize > 0) {
                    smThemeGraph.setMinGraphSize(graph.minGraphSize);
                }
                smThemeGraph.setGraphSizeFixed(graph.graphSizeFixed);
                smThemeGraph.setRoseAngle(graph.roseAngle);
                smThemeGraph.setStartAngle(graph.startAngle);
            }
        }
    }

    /**
     * 将分段专题图的配置信息component类型转换为ugo类型
     * 
     * @param range
     * @param smThemeRange
     */
    public static void setThemeRange(com.torrerio.services.components.commontypes.ThemeRange range, ThemeRange smThemeRange) {
        // A null engine theme throws; a null request does nothing.
        if (smThemeRange == null) {
            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeRange.null"));
        }
        if (range != null) {
            if (range.memoryData != null) {
                smThemeRange.setMemoryData(range.memoryData);
            }
            // A non-empty range expression is required; otherwise IllegalArgumentException is
            // thrown after the memory data was already written.
            if (range.rangeExpression != null && range.rangeExpression.length() > 0) {
                smThemeRange.setRangeExpression(range.rangeExpression);
            } else {
                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeRange.rangeExpression.null"));
            }
            // Non-positive precision is replaced by 0.1, and the change is written back to the
            // request object as well.
            if (range.precision <= 0) {
                range.precision = 0.1;
            }
            smThemeRange.setPrecision(range.precision);
            // Items are sorted by start before copying, which reorders the request's own array.
            sortRangeItems(range);

            if (range.isHavingValidItems()) {
                int length = range.items.length;
                // The count comparison decides between updating existing engine items in place and
                // rebuilding them.
                boolean isMatchItermCount = (length == smThemeRange.getCount());
                // 如果客户端传过来的分段数和服务端维护的分段数不匹配，则清空sm5端的分段项
                if (!isMatchItermCount) {
                  smThemeRange.clear();
                }
                for (int i = 0; i < length; i++) {
                    ThemeRangeItem item = range.items[i];
                    if (item != null) {
                        // With matching counts each request item is copied onto the engine item at
                        // the same index, keeping the style fields the request leaves unset.
                        if (isMatchItermCount) {
                            copyThemeRangeItem(item,smThemeRange.getItem(i));
                        }else{
                            com.torrerio.mapping.ThemeRangeItem rangeItem = new com.torrerio.mapping.ThemeRangeItem();
                            copyThemeRangeItem(item, rangeItem);
                            // A false result from addToTail throws IllegalArgumentException.
                            if (!smThemeRange.addToTail(rangeItem)) {
                                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeRange.addToTail.faild"));
                            }
                        }
                    }
                }
            } else if (range.items != null && range.items.length > 0){
            	// When the items are not valid as a set but some exist, the overlapping prefix is
            	// copied onto existing engine items; e.g. three request items onto five engine
            	// items update the first three.
            	int length = range.items.length;
            	int count = smThemeRange.getCount();
            	if (count > 0) {
	            	// Indices stop at the shorter of the two lists.
	            	for(int i = 0; i < length && i < count; i++) {
	            		ThemeRangeItem item = range.items[i];
	            		if (item != null) {
	            			copyThemeRangeItem(item,smThemeRange.getItem(i));
	            		}
	            	}
            	}
            }
        }
    }

    /**
     * Bubble sort of range.items by start, ascending, in place on the source object. Null entries
     * are moved to the end. Otherwise swaps happen only on strictly greater starts, so items with
     * equal starts keep their order. For example,
     * starts 10, 0, 5 become 0, 5, 10.
     */
    private static void sortRangeItems(com.torrerio.services.components.commontypes.ThemeRange range) {
        ThemeRangeItem[] items = range.items;
        if (items == null) {
            return;
        }
        for (int i = items.length - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                ThemeRangeItem temp = null;
                if (items[j] != null && (items[j + 1] == null || items[j].start > items[j + 1].start)) {
                    temp = items[j];
                    items[j] = items[j + 1];
                    items[j + 1] = temp;
                }
            }
        }
    }

    /**
     * The style is merged into the engine item's existing GeoStyle through setStyle, not replaced;
     * empty captions are not written.
     */
    private static void copyThemeRangeItem(ThemeRangeItem item,com.torrerio.mapping.ThemeRangeItem rangeItem) {
        if (StringUtils.isNotEmpty(item.caption)) {
            rangeItem.setCaption(item.caption);
        }
        if (item.style != null) {
            // Because the engine style object is edited in place, fields the request skips keep
            // their previous values.
            GeoStyle geoStyle = rangeItem.getStyle();
            setStyle(item.style, geoStyle);
        }
        rangeItem.setVisible(item.visible);
        rangeItem.setStart(item.start);
        rangeItem.setEnd(item.end);
    }

    /**
     * 将单值专题图的配置信息component类型转换为ugo类型
     *
     * @param smThemeUnique
     * @param smThemeUnique2
     */
    public static void setThemeUnique(com.torrerio.services.components.commontypes.ThemeUnique smThemeUnique, ThemeUnique smThemeUnique2) {
        // A null engine theme throws; a null request does nothing.
        if (smThemeUnique2 == null) {
            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeUnique.null"));
        }

        if (smThemeUnique != null) {
            if (smThemeUnique.memoryData != null) {
                smThemeUnique2.setMemoryData(smThemeUnique.memoryData);
            }
            String uniqueExpression = smThemeUnique.uniqueExpression;
            if (uniqueExpression != null && uniqueExpression.length() > 0) {
                smThemeUnique2.setUniqueExpression(uniqueExpression);
            } else {
                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeUnique.themeUnique.expression.null"));
            }
            // getUGOStyle gives a default style for null, so the default style is always replaced.
            smThemeUnique2.setDefaultStyle(CommontypesConversion.getUGOStyle(smThemeUnique.defaultStyle));
            // Empty or null marker expressions are written as empty strings, clearing any earlier
            // value.
            if(smThemeUnique.customMarkerAngleExpression!= null && smThemeUnique.customMarkerAngleExpression.length() > 0) {
            	 smThemeUnique2.setCustomMarkerAngleExpression(smThemeUnique.customMarkerAngleExpression);
            }else {
               smThemeUnique2.setCustomMarkerAngleExpression("");
            }
            if(smThemeUnique.customMarkerSizeExpression!= null && smThemeUnique.customMarkerSizeExpression.length() > 0) {
           	  smThemeUnique2.setCustomMarkerSizeExpression(smThemeUnique.customMarkerSizeExpression);
            }else {
               smThemeUnique2.setCustomMarkerSizeExpression("");
            }

            // Items are rebuilt only when the request has valid items.
            if (smThemeUnique.isHavingValidItems()) {
                int len = smThemeUnique.items.length;
                // A copy of the current theme is taken before clear() so each new item can inherit
                // isFixedColorOfSVG from the old item at the same index.
                com.torrerio.mapping.ThemeUnique oldThemeUnique=new com.torrerio.mapping.ThemeUnique(smThemeUnique2);
                try {
                    smThemeUnique2.clear();
                    for (int i = 0; i < len; i++) {
                        ThemeUniqueItem item = smThemeUnique.items[i];
                        if (item != null) {
                            com.torrerio.mapping.ThemeUniqueItem uniqueItem = new com.torrerio.mapping.ThemeUniqueItem();
                            if (item.caption != null && item.caption.length() > 0) {
                                uniqueItem.setCaption(item.caption);
                            }
                            if (item.style != null) {
                                GeoStyle geoStyle = getUGOStyle(item.style);
                                // The flag is inherited only when the old and new item counts
                                // match.
                                if(oldThemeUnique.getCount()==len){
                                    geoStyle.setFixedColorOfSVG(oldThemeUnique.getItem(i).getStyle().isFixedColorOfSVG());
                                }
                                uniqueItem.setStyle(geoStyle);
                            }
                            uniqueItem.setVisible(item.visible);

                            if (item.unique != null) {
                                uniqueItem.setUnique(item.unique);
                            }
                            // An add result of -1 throws; the finally block still disposes the
                            // copy.
                            int newIndex = smThemeUnique2.add(uniqueItem);
                            if (newIndex == -1) {
                                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeUnique.addThemeUniqueItem.faild"));
                            }
                        }
                    }
                } finally {
                    // The temporary copy is released once every item has been added or an add failed.
                    oldThemeUnique.dispose();
                }
            }
        }
    }

    /**
     * 将点密度专题图的配置信息component类型转换为ugo类型
     * 
     * @param smThemeDotDensity
     * @param espThemeDotDensity
     */
    public static void setThemeDotDensity(com.torrerio.services.components.commontypes.ThemeDotDensity smThemeDotDensity, ThemeDotDensity espThemeDotDensity) {
        // Does nothing if either side is null, unlike the other setters, which throw for a null
        // engine theme.
        if ((smThemeDotDensity != null) && (espThemeDotDensity != null)) {
            String dotExpression = smThemeDotDensity.dotExpression;

            if ((dotExpression == null) || (0 == dotExpression.length())) {
                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeDotDensity.themeDotDensity.dotExpression.null"));
            }

            // Memory data is written unconditionally, so a null clears it.
            espThemeDotDensity.setMemoryData(smThemeDotDensity.memoryData);
            espThemeDotDensity.setDotExpression(dotExpression);
            espThemeDotDensity.setValue(smThemeDotDensity.value);
            // The style is merged into the engine's existing style through setStyle.
            setStyle(smThemeDotDensity.style, espThemeDotDensity.getStyle());
        }
    }

    /**
     * 将 style 中的样式设置信息设置到 geoStyle 中
     * 
     * @param style
     * @param geoStyle
     */
    public static void setStyle(Style style, GeoStyle geoStyle) {
        // Either side null makes this a no-op.
        if (style == null || geoStyle == null) {
            return;
        }
        // Colors are written only when present and pass through toAwtColor's alpha rule.
        if (style.fillBackColor != null) {
            geoStyle.setFillBackColor(toAwtColor(style.fillBackColor));
        }
        // Opacity flag, gradient angle, offsets and opaque rate are written unconditionally.
        geoStyle.setFillBackOpaque(style.fillBackOpaque);
        if (style.fillForeColor != null) {
            geoStyle.setFillForeColor(toAwtColor(style.fillForeColor));
        }
        // A null gradient mode keeps the engine's current mode.
        geoStyle.setFillGradientAngle(style.fillGradientAngle);
        if (style.fillGradientMode != null) {
            geoStyle.setFillGradientMode((com.torrerio.data.FillGradientMode) com.torrerio.data.FillGradientMode.parse(com.torrerio.data.FillGradientMode.class, style.fillGradientMode.name()));
        }
        geoStyle.setFillGradientOffsetRatioX(style.fillGradientOffsetRatioX);
        geoStyle.setFillGradientOffsetRatioY(style.fillGradientOffsetRatioY);
        geoStyle.setFillOpaqueRate(style.fillOpaqueRate);
        // fillSymbolID and lineWidth are written only when non-negative.
        if (style.fillSymbolID >= 0) {
            geoStyle.setFillSymbolID(style.fillSymbolID);
        }
        if (style.lineColor != null) {
            geoStyle.setLineColor(toAwtColor(style.lineColor));
        }
        // lineSymbolID is written unconditionally, any value included.
        geoStyle.setLineSymbolID(style.lineSymbolID);
        // A negative line width keeps the current width.
        if (style.lineWidth >= 0) {
            geoStyle.setLineWidth(style.lineWidth);
        }
        // The marker angle is written unconditionally; marker size follows the width and height
        // rule below.
        geoStyle.setMarkerAngle(style.markerAngle);
        // 宽高不同且都为正时按宽高设置符号大小，否则按 markerSize 设置
        if (!Tool.equal(style.markerWidth, style.markerHeight) && style.markerWidth > 0 && style.markerHeight > 0) {
            geoStyle.setMarkerSize(new Size2D(style.markerWidth, style.markerHeight));
        } else if (style.markerSize >= 0) {
            geoStyle.setMarkerSize(new Size2D(style.markerSize, style.markerSize));
        }
        // markerSymbolID is written down to -1, so -1 is passed on while -2 keeps the current ID.
        if (style.markerSymbolID >= -1) {
            geoStyle.setMarkerSymbolID(style.markerSymbolID);
        }
    }

    /**
     * 将分级符号专题图的配置信息component类型转换为ugo类型
     * 
     * @param themeGraduatedSymbol
     * @param smThemeGraduatedSymbol
     */
    public static void setThemeGraduatedSymbol(com.torrerio.services.components.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol, ThemeGraduatedSymbol smThemeGraduatedSymbol) {
        // A null engine theme throws; a null request does nothing.
        if (smThemeGraduatedSymbol == null) {
            throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraduatedSymbol.null"));
        }
        if (themeGraduatedSymbol != null) {
            if (themeGraduatedSymbol.memoryData != null) {
                smThemeGraduatedSymbol.setMemoryData(themeGraduatedSymbol.memoryData);
            }
            String expression = themeGraduatedSymbol.expression;
            if (expression != null && expression.length() > 0) {
                smThemeGraduatedSymbol.setExpression(expression);
            } else {
                throw new IllegalArgumentException(RESOURCEMANAGER.getMessage("setThemeGraduatedSymbol.themeGraduatedSymbol.expression.null"));
            }
            // Flow is always disabled.
            smThemeGraduatedSymbol.setFlowEnabled(false);
            smThemeGraduatedSymbol.setLeaderLineDisplayed(themeGraduatedSymbol.leaderLineDisplayed);
            smThemeGraduatedSymbol.setNegativeDisplayed(themeGraduatedSymbol.negativeDisplayed);
            smThemeGraduatedSymbol.setOffsetFixed(themeGraduatedSymbol.offsetFixed);
            smThemeGraduatedSymbol.setZeroDisplayed(themeGraduatedSymbol.zeroDisplayed);

            if (themeGraduatedSymbol.leaderLineStyle != null) {
                smThemeGraduatedSymbol.setLeaderLineStyle(getUGOStyle(themeGraduatedSymbol.leaderLineStyle));
            }
            if (themeGraduatedSymbol.negativeStyle != null) {
                smThemeGraduatedSymbol.setNegativeStyle(getUGOStyle(themeGraduatedSymbol.negativeStyle));
            }
            if (themeGraduatedSymbol.offsetX != null) {
                smThemeGraduatedSymbol.setOffsetX(themeGraduatedSymbol.offsetX);
            }
            if (themeGraduatedSymbol.offsetY != null) {
                smThemeGraduatedSymbol.setOffsetY(themeGraduatedSymbol.offsetY);
            }
            if (themeGraduatedSymbol.positiveStyle != null) {
                smThemeGraduatedSymbol.setPositiveStyle(getUGOStyle(themeGraduatedSymbol.positiveStyle));
            }

            // graduatedMode must be set on the request; it is parsed by name without a null check.
            smThemeGraduatedSymbol.setGraduatedMode((GraduatedMode) GraduatedMode.parse(GraduatedMode.class, themeGraduatedSymbol.graduatedMode.name()));
            if (themeGraduatedSymbol.zeroStyle != null) {
                smThemeGraduatedSymbol.setZeroStyle(getUGOStyle(themeGraduatedSymbol.zeroStyle));
            }
            // Non-positive base values keep the engine's current base value.
            if (themeGraduatedSymbol.baseValue > 0) {
                smThemeGraduatedSymbol.setBaseValue(themeGraduatedSymbol.baseValue);
            }

        }
    }

    /**
     * 将栅格分段专题图的配置信息设置到 {@link ThemeGridRange} 中
     * 
     * @param smThemeGridRange
     * @param ugoThemeGridRange
     * 
     */
    public static void setThemeGridRange(com.torrerio.services.components.commontypes.ThemeGridRange smThemeGridRange, ThemeGridRange ugoThemeGridRange) {
        // Either side null makes this a no-op.
        if (smThemeGridRange == null || ugoThemeGridRange == null) {
            return;
        }
        // 当等差分段大于0 并且 items 为空时,不用清空专题图
        if (!(smThemeGridRange.rangeParameter > 0) || !ArrayUtils.isEmpty(smThemeGridRange.items)) {
            // In every case except a positive rangeParameter with empty items, the target is
            // cleared here before anything else.
            ugoThemeGridRange.clear();
        }

        ThemeGridRangeItem[] items = smThemeGridRange.items;
        // Non-empty items replace the engine's items.
        if (items != null && items.length != 0) {
            // The target is cleared a second time before the items are appended.
            ugoThemeGridRange.clear();
            for (int i = 0; i < items.length; i++) {
                ThemeGridRangeItem item = items[i];
                if (item != null) {
                    com.torrerio.mapping.ThemeGridRangeItem ugoItem = new com.torrerio.mapping.ThemeGridRangeItem();
                    copyThemeGridRangeItem(item, ugoItem);
                    // Each item after the first is appended only when its start equals the end of
                    // the last item added to the target. Items that do not continue the chain are
                    // dropped without error. For example, [0,10], [10,20], [25,30] keeps the first
                    // two only.
                    if (ugoThemeGridRange.getCount() == 0 || Tool.equal(ugoThemeGridRange.getItem(ugoThemeGridRange.getCount() - 1).getEnd(), ugoItem.getStart())) {
                        ugoThemeGridRange.addToTail(ugoItem);
                    }
                }
            }
        }
        // memoryData is copied into a new HashMap so later changes to the request map do not reach
        // the engine theme; null clears it.
        if (smThemeGridRange.memoryData != null) {
            Map memoryData = new HashMap<>();
            memoryData.putAll(smThemeGridRange.memoryData);
            ugoThemeGridRange.setMemoryData(memoryData);
        } else {
            ugoThemeGridRange.setMemoryData(null);
        }
        // reverseColor is one-shot: the engine colors are reversed and the request flag is reset,
        // so a repeated call does not reverse them back.
        if (smThemeGridRange.reverseColor) {
            ugoThemeGridRange.reverseColor();
            smThemeGridRange.reverseColor = false;
        }
        // The special-value settings are always written.
        ugoThemeGridRange.setSpecialValueTransparent(smThemeGridRange.specialValueTransparent);
        ugoThemeGridRange.setThemeSpecialValue(smThemeGridRange.specialValue);
    }

    /**
     * Empty captions and null colors are not written; end, start and visibility always are.
     */
    private static void copyThemeGridRangeItem(ThemeGridRangeItem item, com.torrerio.mapping.ThemeGridRangeItem ugoItem) {
        if (item.caption != null && item.caption.length() > 0) {
            ugoItem.setCaption(item.caption);
        }
        if (item.color != null) {
            ugoItem.setColor(toAwtColor(item.color));
        }
        ugoItem.setEnd(item.end);
        ugoItem.setStart(item.start);
        ugoItem.setVisible(item.visible);
    }

    /**
     * 将栅格单值专题图的配置信息设置到{@link com.torrerio.mapping.ThemeGridUnique}中
     * 
     * @param smThemeGridUnique
     * @param ugoThemeGridUnique
     */
    public static void setThemeGridUnique(com.torrerio.services.components.commontypes.ThemeGridUnique smThemeGridUnique, ThemeGridUnique ugoThemeGridUnique) {
        // Either side null makes this a no-op.
        if (smThemeGridUnique == null || ugoThemeGridUnique == null) {
            return;
        }
        // Items replace the engine's only when the array is non-empty.
        if (ArrayUtils.isNotEmpty(smThemeGridUnique.items)) {
            ugoThemeGridUnique.clear();
            int length = smThemeGridUnique.items.length;
            for (int i = 0; i < length; i++) {
                ThemeGridUniqueItem item = smThemeGridUnique.items[i];
                if (item != null) {
                    com.torrerio.mapping.ThemeGridUniqueItem ugoItem = new com.torrerio.mapping.ThemeGridUniqueItem();
                    ugoItem.setCaption(item.caption);
                    ugoItem.setUnique(item.unique);
                    ugoItem.setVisible(item.visible);
                    // Item colors pass through toAwtColor's alpha rule.
                    ugoItem.setColor(toAwtColor(item.color));
                    ugoThemeGridUnique.add(ugoItem);
                }
            }
        }
        // A null default color keeps the engine's.
        if (smThemeGridUnique.defaultcolor != null) {
            ugoThemeGridUnique.setDefaultColor(toAwtColor(smThemeGridUnique.defaultcolor));
        }
        ugoThemeGridUnique.setSpecialValueTransparent(smThemeGridUnique.specialValueTransparent);
        ugoThemeGridUnique.setSpecialValue(smThemeGridUnique.specialValue);
    }

    /**
     * 将 smRect 的属性值复制到新对象中并返回
     * 
     * @param smRect
     * @return Rectangle2D 并返回新对象中的属性值
     */
    public static Rectangle2D getRectangle2D(com.torrerio.data.Rectangle2D smRect) {
        // The argument must be non-null; the four edges are copied into a new object.
        return new Rectangle2D(smRect.getLeft(), smRect.getBottom(), smRect.getRight(), smRect.getTop());
    }
    
    /**
     * 将 rect 的属性值复制到 SuperMap UGO 对象中并返回
     * 
     * @param rect
     * @return com.torrerio.data.Rectangle2D 并返回新对象中的属性值
     */
    public static com.torrerio.data.Rectangle2D getUGORectangle2D(Rectangle2D rect) {
        // The argument must be non-null; the four edges are copied into a new engine object.
        return new com.torrerio.data.Rectangle2D(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
    }

    public static com.torrerio.data.Rectangle2D toRectangle2D(Rectangle2D rectangle2D) {
        com.torrerio.data.Rectangle2D rect2D = null;
        // Null or invalid rectangles, as judged by isValid, give null instead of a rectangle.
        if (rectangle2D != null && rectangle2D.isValid()) {
            rect2D = new com.torrerio.data.Rectangle2D(rectangle2D.getLeft(), rectangle2D.getBottom(),
                    rectangle2D.getRight(), rectangle2D.getTop());
        }
        return rect2D;
    }

    /**
     * The field type is translated by name through the engine's parse, so fieldInfo.type must be
     * non-null.
     */
    public static FieldInfo toFieldInfo(com.torrerio.services.components.commontypes.FieldInfo fieldInfo) {
        FieldInfo info = new FieldInfo();
        info.setName(fieldInfo.name);
        info.setCaption(fieldInfo.caption);
        // A type name missing from the engine enum is left to the engine's parse.
        info.setType((FieldType) FieldType.parse(FieldType.class, fieldInfo.type.name()));
        info.setDefaultValue(fieldInfo.defaultValue);
        info.setMaxLength(fieldInfo.maxLength);
        info.setRequired(fieldInfo.isRequired);
        info.setZeroLengthAllowed(fieldInfo.isZeroLengthAllowed);
        return info;
    }

    public static UGCLayer fromUGOLayer(Layer layer) {
        // Declared as Object and cast at each use, since the concrete UGC subclass is only chosen
        // below.
        Object ugcLayer = null;
        if (layer == null) {
            return null;
        } else {
            // The additional setting decides the layer kind only when none of the class checks
            // below match.
            LayerSetting layerSetting = layer.getAdditionalSetting();
            // The layer kind is decided in this order: chart, mosaic group, mosaic, heatmap, then
            // the setting's type, and finally whether a theme is present.
            if (layer instanceof LayerChart) {
                ugcLayer = new UGCChartLayer();
            } else if (layer instanceof LayerMosaicGroup) {
                // 镶嵌数据集组图层类型
                ugcLayer = new UGCMosaicLayer();
            } else if (layer instanceof LayerMosaic) {
                // 镶嵌数据集图层类型
                ugcLayer = new UGCMosaicImageLayer();
                // Mosaic layers read the image settings of the mosaic rather than the additional
                // setting.
                LayerSettingImage image = (LayerSettingImage)((LayerMosaic)layer).getLayerSettingImage();
                int contrast = image.getContrast();
                int brightness = image.getBrightness();
                // The color space is mapped by name and throws if commontypes lacks it.
                ColorSpaceType colorSpaceType = ColorSpaceType.valueOf(
                        ColorSpaceType.class, image.getDisplayColorSpace().name());
                com.torrerio.services.components.commontypes.Color transColor = new com.torrerio.services.components.commontypes.Color(
                        image.getTransparentColor().getRed(),
                        image.getTransparentColor().getGreen(),
                        image.getTransparentColor().getBlue(),
                        image.getTransparentColor().getAlpha());
                ((UGCMosaicImageLayer) ugcLayer).contrast = contrast;
                ((UGCMosaicImageLayer) ugcLayer).brightness = brightness;
                ((UGCMosaicImageLayer) ugcLayer).displayBandIndexes = image.getDisplayBandIndexes();
                ((UGCMosaicImageLayer) ugcLayer).colorSpaceType = colorSpaceType;
                ((UGCMosaicImageLayer) ugcLayer).transparentColor = transColor;
                ((UGCMosaicImageLayer) ugcLayer).transparentColorTolerance = image.getTransparentColorTolerance();
                ((UGCMosaicImageLayer) ugcLayer).transparent = image.isTransparent();
                //设置背景值、背景值透明、背景色、特殊值、特殊值透明、特殊值颜色
                ((UGCMosaicImageLayer) ugcLayer).backgroundValue = image.getBackgroundValue();
                ((UGCMosaicImageLayer) ugcLayer).backgroundValueTransparent = image.isBackgroundTransparent();
                ((UGCMosaicImageLayer) ugcLayer).imageInterpolationMode = getUGCImageInterpolationMode(image.getImageInterpolationMode());
                com.torrerio.services.components.commontypes.Color transBakLockColor = new com.torrerio.services.components.commontypes.Color(
                        image.getBackgroundColor().getRed(),
                        image.getBackgroundColor().getGreen(),
                        image.getBackgroundColor().getBlue(),
                        image.getBackgroundColor().getAlpha());
                ((UGCMosaicImageLayer) ugcLayer).backgroundValueColor = transBakLockColor;
                ((UGCMosaicImageLayer) ugcLayer).specialValue = image.getSpecialValue();
                ((UGCMosaicImageLayer) ugcLayer).specialValueTransparent = image.isSpecialValueTransparent();
                com.torrerio.services.components.commontypes.Color specialValueColor = new com.torrerio.services.components.commontypes.Color(
                        image.getSpecialValueColor().getRed(),
                        image.getSpecialValueColor().getGreen(),
                        image.getSpecialValueColor().getBlue(),
                        image.getSpecialValueColor().getAlpha());
                ((UGCMosaicImageLayer) ugcLayer).specialValueColor = specialValueColor;

                //设置颜色表
                Colors colorTabel = image.getColorTable();
                // The color table is copied only when it has entries.
                if (colorTabel != null && colorTabel.getCount() > 0) {
                    ((UGCMosaicImageLayer) ugcLayer).colors = new com.torrerio.services.components.commontypes.Color[colorTabel.getCount()];
                    for (int tableIndex = 0; tableIndex < colorTabel.getCount(); tableIndex++) {
                        ((UGCMosaicImageLayer) ugcLayer).colors[tableIndex] = new com.torrerio.services.components.commontypes.Color(
                                colorTabel.get(tableIndex).getRed(),
                                colorTabel.get(tableIndex).getGreen(),
                                colorTabel.get(tableIndex).getBlue(),
                                colorTabel.get(tableIndex).getAlpha());
                    }
                }
                //设置颜色字典
                ColorDictionary colorDict = image.getColorDictionary();
                if (colorDict != null && colorDict.getCount() > 0) {
                    ((UGCMosaicImageLayer) ugcLayer).colorDictionary = new HashMap<Double,com.torrerio.services.components.commontypes.Color>();
                    // Dictionary entries whose color is null are skipped.
                    double[] keysArray = colorDict.getKeys();
                    for (int colorDictIndex = 0; colorDictIndex < keysArray.length; colorDictIndex++){
                        Color color = colorDict.getColor(keysArray[colorDictIndex]);
                        if(color != null){
                            ((UGCMosaicImageLayer) ugcLayer).colorDictionary.put(keysArray[colorDictIndex],
                                    new com.torrerio.services.components.commontypes.Color(color.getRed(),
                                            color.getGreen(), color.getBlue(), color.getAlpha()));
                        }
                    }
                }

            } else if(layer instanceof LayerHeatmap){
                ugcLayer = new UGCHeatmapLayer();
                LayerHeatmap tempHeatmapLayer = (LayerHeatmap)layer;
                ((UGCHeatmapLayer)ugcLayer).kernelRadius = tempHeatmapLayer.getKernelRadius();
                ((UGCHeatmapLayer)ugcLayer).maxColor = fromAwtColor(tempHeatmapLayer.getMaxColor());
                ((UGCHeatmapLayer)ugcLayer).minColor = fromAwtColor(tempHeatmapLayer.getMinColor());
                ((UGCHeatmapLayer)ugcLayer).maxValue = tempHeatmapLayer.getMaxValue();
                ((UGCHeatmapLayer)ugcLayer).minValue = tempHeatmapLayer.getMinValue();
                ((UGCHeatmapLayer)ugcLayer).weightField = tempHeatmapLayer.getWeightField();
                // Each record's geometry is appended through ArrayUtils.add, which allocates a new
                // array per record, and converted by getGeometry, which throws for unsupported
                // types.
                if(tempHeatmapLayer.getMemRecordset() != null){
                    MemRecordset memRecordset = tempHeatmapLayer.getMemRecordset();
                    memRecordset.moveFirst();
                    // The walk starts at the first record and stops when either BOF or EOF is
                    // reached.
                    while (!memRecordset.isBOF() && !memRecordset.isEOF()) {
                        Geometry geometry = memRecordset.getGeometry();
                        if (geometry != null) {
                            ((UGCHeatmapLayer)ugcLayer).geometries = ArrayUtils.add(((UGCHeatmapLayer)ugcLayer).geometries,
                                    getGeometry(geometry));
                        }
                        memRecordset.moveNext();
                    }
                }
            }else if (layerSetting != null) {
                // A setting with no type leaves ugcLayer null, so the plain UGCLayer fallback
                // below applies.
                LayerSettingType type = layerSetting.getType();
                if (type != null) {
                    if (LayerSettingType.VECTOR.equals(type)) {
                        // 矢量类型
                        ugcLayer = new UGCVectorLayer();
                        // Vector layers carry only their style.
                        GeoStyle geoStyle = ((LayerSettingVector) layerSetting).getStyle();
                        if (geoStyle != null) {
                            ((UGCVectorLayer)ugcLayer).style = getStyle(geoStyle);
                        }
                    } else if (LayerSettingType.IMAGE.equals(type)) {
                        // 影像类型
                        ugcLayer = new UGCImageLayer();
                        LayerSettingImage image = (LayerSettingImage) layerSetting;
                        int contrast = image.getContrast();
                        int brightness = image.getBrightness();
                        // Image layers copy the same image settings as mosaics, plus gamma.
                        ColorSpaceType colorSpaceType = ColorSpaceType.valueOf(
                                ColorSpaceType.class, image.getDisplayColorSpace().name());
                        com.torrerio.services.components.commontypes.Color transColor = new com.torrerio.services.components.commontypes.Color(
                                image.getTransparentColor().getRed(), image.getTransparentColor()
                                .getGreen(), image.getTransparentColor().getBlue(),
                                image.getTransparentColor().getAlpha());
                        ((UGCImageLayer) ugcLayer).contrast = contrast;
                        ((UGCImageLayer) ugcLayer).brightness = brightness;
                        ((UGCImageLayer) ugcLayer).displayBandIndexes = image.getDisplayBandIndexes();
                        ((UGCImageLayer) ugcLayer).colorSpaceType = colorSpaceType;
                        ((UGCImageLayer) ugcLayer).transparentColor = transColor;
                        ((UGCImageLayer) ugcLayer).transparentColorTolerance = image.getTransparentColorTolerance();
                        ((UGCImageLayer) ugcLayer).transparent = image.isTransparent();
                        ((UGCImageLayer) ugcLayer).backgroundValue = image.getBackgroundValue();
                        ((UGCImageLayer) ugcLayer).backgroundValueTransparent = image.isBackgroundTransparent();
                        ((UGCImageLayer) ugcLayer).imageInterpolationMode = getUGCImageInterpolationMode(image.getImageInterpolationMode());
                        com.torrerio.services.components.commontypes.Color transBakLockColor = new com.torrerio.services.components.commontypes.Color(
                                image.getBackgroundColor().getRed(), image.getBackgroundColor().getGreen(),
                                image.getBackgroundColor().getBlue(), image.getBackgroundColor().getAlpha());
                        ((UGCImageLayer) ugcLayer).backgroundValueColor = transBakLockColor;
                        ((UGCImageLayer) ugcLayer).specialValue = image.getSpecialValue();
                        ((UGCImageLayer) ugcLayer).specialValueTransparent = image.isSpecialValueTransparent();
                        com.torrerio.services.components.commontypes.Color specialValueColor = new com.torrerio.services.components.commontypes.Color(
                                image.getSpecialValueColor().getRed(), image.getSpecialValueColor().getGreen(),
                                image.getSpecialValueColor().getBlue(), image.getSpecialValueColor().getAlpha());
                        ((UGCImageLayer) ugcLayer).specialValueColor = specialValueColor;
                        ((UGCImageLayer) ugcLayer).gamma = image.getGamma();
                    } else if (LayerSettingType.GRID.equals(type)) {
                        // Grid layers copy color table, dictionary, special value and display
                        // settings.
                        ugcLayer = new UGCGridLayer();
                        LayerSettingGrid grid = (LayerSettingGrid) layerSetting;
                        com.torrerio.services.components.commontypes.Color specialValueColor = null;
                        // The special value color is read unconditionally, so the grid setting
                        // must return one.
                        double specialValue = ((LayerSettingGrid) layerSetting).getSpecialValue();
                        specialValueColor = new com.torrerio.services.components.commontypes.Color(
                                grid.getSpecialValueColor().getRed(), grid.getSpecialValueColor().getGreen(),
                                grid.getSpecialValueColor().getBlue(), grid.getSpecialValueColor().getAlpha());
                        Colors colorTabel = grid.getColorTable();
                        //颜色表设置
                        if (colorTabel != null && colorTabel.getCount() > 0) {
                            ((UGCGridLayer) ugcLayer).colors = new com.torrerio.services.components.commontypes.Color[colorTabel.getCount()];
                            for (int tableIndex = 0; tableIndex < colorTabel.getCount(); tableIndex++) {
                                ((UGCGridLayer) ugcLayer).colors[tableIndex] = new com.torrerio.services.components.commontypes.Color(
                                        colorTabel.get(tableIndex).getRed(),
                                        colorTabel.get(tableIndex).getGreen(),
                                        colorTabel.get(tableIndex).getBlue(),
                                        colorTabel.get(tableIndex).getAlpha());
                            }
                        }
                        //颜色字典设置
                        ColorDictionary colorDict = grid.getColorDictionary();
                        if (colorDict != null && colorDict.getCount() > 0) {
                            ((UGCGridLayer) ugcLayer).colorDictionary = new HashMap<Double,com.torrerio.services.components.commontypes.Color>();
                            double[] keysArray = colorDict.getKeys();
                            for (int colorDictIndex = 0; colorDictIndex < keysArray.length; colorDictIndex++){
                                Color color = colorDict.getColor(keysArray[colorDictIndex]);
                                if(color != null) {
                                    ((UGCGridLayer) ugcLayer).colorDictionary.put(keysArray[colorDictIndex],
                                            new com.torrerio.services.components.commontypes.Color(color.getRed(),
                                                    color.getGreen(), color.getBlue(), color.getAlpha()));
                                }
                            }
                        }
                        ((UGCGridLayer) ugcLayer).specialValue = specialValue;
                        ((UGCGridLayer) ugcLayer).specialColor = specialValueColor;
                        ((UGCGridLayer) ugcLayer).specialValueTransparent = grid.isSpecialValueTransparent();
                        ((UGCGridLayer) ugcLayer).brightness = grid.getBrightness();
                        ((UGCGridLayer) ugcLayer).contrast = grid.getContrast();
                        ((UGCGridLayer) ugcLayer).imageInterpolationMode = getUGCImageInterpolationMode(grid.getImageInterpolationMode());
                        ((UGCGridLayer) ugcLayer).gamma = grid.getGamma();
                        // The grid type is mapped by name only when present.
                        if(grid.getType() != null){
                            ((UGCGridLayer) ugcLayer).gridType = GridType.valueOf(GridType.class, grid.getType().name());
                        }
                    }
                }
            } else {
                // 判断专题图
                com.torrerio.mapping.Theme theme = layer.getTheme();
                // Layers without a setting become theme layers when they have a theme; otherwise a
                // debug note is written.
                if (theme != null) {
                    ugcLayer = new UGCThemeLayer();
                    ((UGCThemeLayer)ugcLayer).theme = getTheme(theme);
                } else {
                    // The message is looked up with the layer name as an argument.
                    logger.debug(resourceManager.getMessage(
                            "fromUGOLayer.getLayer.getTheme.null", layer.getName()));
                }
            }
        }
        //有些图层可能既没有Setting，也没有Theme
        if (ugcLayer == null) {
            // Layers with neither setting nor theme fall back to a plain UGCLayer, so the result
            // is never null for a non-null layer.
            ugcLayer = new UGCLayer();
        }
        // 数据集
        Dataset dataset = layer.getDataset();
        // Dataset information is attached only when the layer has a dataset; otherwise a debug
        // note is written.
        if (dataset != null) {
            // 数据集信息
            DatasetInfo datasetInfo = new DatasetVectorInfo();
            datasetInfo.name = dataset.getName();
            if (dataset.getDatasource() != null) {
                datasetInfo.dataSourceName = dataset.getDatasource().getAlias();
            }
            // The datasource is read again here without the null check used just above.
            Datasets datasets = dataset.getDatasource().getDatasets();
            // Point datasets that resolve as a network's node child through getNetworkChildDataset
            // are reported as NETWORKPOINT; other types map by name.
            if (dataset.getType().equals(DatasetType.POINT) && getNetworkChildDataset(datasets, dataset.getName()) != null) {
                datasetInfo.type = com.torrerio.services.components.commontypes.DatasetType.NETWORKPOINT;
            } else {
                datasetInfo.type = com.torrerio.services.components.commontypes.DatasetType.valueOf(com.torrerio.services.components.commontypes.DatasetType.class,
                        dataset.getType().name());
            }
            // Missing bounds leave datasetInfo.bounds unset.
            com.torrerio.data.Rectangle2D bounds = dataset.getBounds();
            if (bounds != null) {
                datasetInfo.bounds = getRectangle2D(bounds);
            }
            ((UGCLayer)ugcLayer).datasetInfo = datasetInfo;
            // Filters, ordering and joins are read only for vector-like datasets, as listed in
            // isVector.
            if (isVector(dataset)) {
                // 矢量图层设置过滤条件
                QueryParameter queryParameter = layer.getDisplayFilter();
                if (queryParameter != null) {
                    // An empty attribute filter is not copied.
                    if (!StringUtils.isEmpty(queryParameter.getAttributeFilter())) {
                        ((UGCLayer)ugcLayer).displayFilter = queryParameter.getAttributeFilter();
                    }
                    // Several order-by fields are joined with commas; a single one is trimmed.
                    String[] orderbyFilter = queryParameter.getOrderBy();
                    if (ArrayUtils.isNotEmpty(orderbyFilter)) {
                        // orderbyFilterStr does not trim the individual fields.
                        if (orderbyFilter.length > 1) {
                            ((UGCLayer)ugcLayer).displayOrderBy = orderbyFilterStr(orderbyFilter);
                        } else {
                            ((UGCLayer)ugcLayer).displayOrderBy = queryParameter.getOrderBy()[0].trim();
                        }
                    }
                    // 矢量图层添加关联信息
                    JoinItems joinItems = queryParameter.getJoinItems();
                    // Each slot gets a JoinItem even when the engine item is null, so the array
                    // has no null slots.
                    if (joinItems != null && joinItems.getCount() > 0) {
                        int joinItemCount = joinItems.getCount();
                        ((UGCLayer)ugcLayer).joinItems = new JoinItem[joinItemCount];
                        // joinItemCount is read once, so every index up to it gets a slot.
                        for (int i = 0; i < joinItemCount; i++) {
                            ((UGCLayer)ugcLayer).joinItems[i] = new JoinItem();
                            com.torrerio.data.JoinItem joinItem = joinItems.get(i);

                            // Join types are mapped by name only when present.
                            if (joinItem != null) {
                                ((UGCLayer)ugcLayer).joinItems[i].foreignTableName = joinItem.getForeignTable();
                                ((UGCLayer)ugcLayer).joinItems[i].joinFilter = joinItem.getJoinFilter();
                                if (joinItem.getJoinType() != null) {
                                    ((UGCLayer)ugcLayer).joinItems[i].joinType = JoinType.valueOf(
                                            JoinType.class, joinItem.getJoinType().name());
                                }
                            }
                        }
                    }
                }
            }
        } else {
            logger.debug(resourceManager.getMessage(
                    "fromUGOLayer.getLayer.getDataset.null", layer.getName()));
        }

        ((UGCLayer)ugcLayer).name = layer.getName();
        ((UGCLayer)ugcLayer).caption = layer.getCaption();
        ((UGCLayer)ugcLayer).description = layer.getDescription();
        ((UGCLayer)ugcLayer).visible = layer.isVisible();
        ((UGCLayer)ugcLayer).queryable = layer.isSelectable();
        ((UGCLayer)ugcLayer).opaqueRate = layer.getOpaqueRate();

        // 图层显示字段
        ((UGCLayer)ugcLayer).representationField = layer.getRepresentationField();
        // 图层完整显示符号
        ((UGCLayer)ugcLayer).completeLineSymbolDisplayed = layer.isCompleteLineSymbolDisplayed();

        // 图层可见比例尺范围设置
        ((UGCLayer)ugcLayer).maxScale = layer.getMaxVisibleScale();
        ((UGCLayer)ugcLayer).minScale = layer.getMinVisibleScale();
        ((UGCLayer)ugcLayer).symbolScalable = layer.isSymbolScalable();
        ((UGCLayer)ugcLayer).minVisibleGeometrySize = layer.getMinVisibleGeometrySize();
        ((UGCLayer)ugcLayer).symbolScale = layer.getSymbolScale();
        ((UGCLayer)ugcLayer).opaqueRate = layer.getOpaqueRate();
        ((UGCLayer)ugcLayer).bounds = getRectangle2D(layer.getBounds());

        // 判断图层组
        if (layer instanceof LayerGroup) {
            ((UGCLayer)ugcLayer).bounds = getGroupBounds((LayerGroup) layer);
            ((UGCLayer)ugcLayer).ugcLayerType = UGCLayerType.LAYERCOLLECTION;
        }

        // The filter's values array is cloned, so the result does not share the engine's array.
        FieldValuesDisplayFilter fieldValuesDisplayFilter = layer.getFieldValuesDisplayFilter();
        if (fieldValuesDisplayFilter != null) {
            ((UGCLayer)ugcLayer).fieldValuesDisplayFilter = new com.torrerio.services.components.commontypes.FieldValuesDisplayFilter();
            ((UGCLayer)ugcLayer).fieldValuesDisplayFilter.fieldName = fieldValuesDisplayFilter.getFieldName();
            ((UGCLayer)ugcLayer).fieldValuesDisplayFilter.fieldValuesDisplayMode = fieldValuesDisplayFilter.getDisplayMode() == null ? null :
                    FieldValuesDisplayMode.valueOf(fieldValuesDisplayFilter.getDisplayMode().name());
            // A null values array stays null.
            long[] dataValues = fieldValuesDisplayFilter.getValues();
            ((UGCLayer)ugcLayer).fieldValuesDisplayFilter.values = dataValues == null ? null : dataValues.clone();
        }

        // Clip regions are converted through getGeometry into a commontypes REGION.
        GeoRegion geoRegion = layer.getClipRegion();
        if (geoRegion != null) {
            ((UGCLayer)ugcLayer).clipRegion = getGeometry(geoRegion);
        }
        ((UGCLayer)ugcLayer).clipRegionEnabled = layer.isClipRegionEnabled();

        return (UGCLayer) ugcLayer;
    }

    /**
     * Joins the fields with commas and drops the trailing one; e.g. {"a", "b desc"} gives "a,b
     * desc". Fields are not trimmed here.
     */
    protected static String orderbyFilterStr(String[] str) {
        // 设置多字段的排序
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length; i++) {
            builder.append(str[i]).append(",");
        }
        // substring stops at the last comma, which is always the trailing one appended in the
        // loop.
        return StringUtils.substring(builder.toString(), 0,
                builder.toString().lastIndexOf(","));

    }

    /**
     * 获取图层组的bounds
     */
    private static Rectangle2D getGroupBounds(LayerGroup layerGroup) {
        // Recurses into nested groups and unions the bounds of every sub-layer; groups with no
        // bounds are skipped, and a group with none at all yields null.
        int groupCount = layerGroup.getCount();
        List<Rectangle2D> rectList = new ArrayList<Rectangle2D>();
        for (int i = 0; i < groupCount; i++) {
            Rectangle2D tempRect = null;
            Layer subLayer = layerGroup.get(i);
            // A nested group contributes the union of its own members, not its own bounds.
            if (subLayer instanceof LayerGroup) {
                tempRect = getGroupBounds((LayerGroup) subLayer);
            } else {
                tempRect = getRectangle2D(subLayer.getBounds());
            }
            if (tempRect != null) {
                rectList.add(tempRect);
            }
        }
        // null here lets a parent group skip this group.
        if (rectList.size() == 0) {
            return null;
        } else {
            Rectangle2D[] rects = new Rectangle2D[rectList.size()];
            rectList.toArray(rects);
            return Rectangle2D.union(rects);
        }
    }

    /**
     * 获取网络数据集的子数据集（名称以 "_Node" 结尾）
     */
    private static Dataset getNetworkChildDataset(Datasets datasets, String datasetName) {
        // Resolves a dataset name that is not present in the datasource and ends in _Node to the
        // child dataset of a network. For example Roads_Node resolves through Roads when Roads is
        // a NETWORK vector dataset.
        DatasetVector Dataset = null;
        // Names already present in the datasource return null here.
        if (datasets != null && datasetName != null && !datasets.contains(datasetName)) {
            // The name is cut at the last _Node, so only that final occurrence is stripped.
            int index = datasetName.lastIndexOf("_Node");
            if (index != (-1)) {
                String parentDatasetName = datasetName.substring(0, index);
                Dataset parentDataset = datasets.get(parentDatasetName);
                // The parent must be of type NETWORK and a DatasetVector; otherwise null is
                // returned.
                if (parentDataset != null && DatasetType.NETWORK.equals(parentDataset.getType())) {
                    if (parentDataset instanceof DatasetVector) {
                        Dataset = ((DatasetVector) parentDataset).getChildDataset();
                    }
                }
            }
        }
        return Dataset;
    }

    /**
     * 把 UGO 的 Theme 转换为 commontypes 的 Theme
     */
    public static Theme fromUGOTheme(com.torrerio.mapping.Theme smTheme) {
        // Null-safe wrapper around getTheme.
        Theme theme = null;
        if (smTheme != null) {
            theme = getTheme(smTheme);
        }

        return theme;
    }

    /**
     * The engine field must be non-null; its type is mapped by name and throws if commontypes
     * lacks it.
     */
    public static com.torrerio.services.components.commontypes.FieldInfo fromUGOFieldInfo(FieldInfo ugoFieldInfo) {
        com.torrerio.services.components.commontypes.FieldInfo commonFieldInfo = new com.torrerio.services.components.commontypes.FieldInfo();

        commonFieldInfo.name = ugoFieldInfo.getName();
        commonFieldInfo.caption = ugoFieldInfo.getCaption();
        // Enum.valueOf throws IllegalArgumentException for an engine field type with no
        // commontypes constant.
        commonFieldInfo.type = com.torrerio.services.components.commontypes.FieldType
                .valueOf(com.torrerio.services.components.commontypes.FieldType.class, ugoFieldInfo.getType().name());

        commonFieldInfo.defaultValue = ugoFieldInfo.getDefaultValue();
        commonFieldInfo.maxLength = ugoFieldInfo.getMaxLength();
        commonFieldInfo.isRequired = ugoFieldInfo.isRequired();
        commonFieldInfo.isZeroLengthAllowed = ugoFieldInfo.isZeroLengthAllowed();
        // The system-field flag is read only in this direction; toFieldInfo does not write it
        // back.
        commonFieldInfo.isSystemField = ugoFieldInfo.isSystemField();
        return commonFieldInfo;
    }

    /**
     * Null or empty input gives null, not an empty array.
     */
    public static JoinItem[] fromUGOJoinItems(JoinItems ugoJoinItems) {
        JoinItem[] commonJoinItems = null;
        // Each slot is filled even when the engine item is null.
        if (ugoJoinItems != null && ugoJoinItems.getCount() > 0) {
            int length = ugoJoinItems.getCount();
            commonJoinItems = new JoinItem[length];
            for (int i = 0; i < length; i++) {
                commonJoinItems[i] = new JoinItem();
                com.torrerio.data.JoinItem joinItem = ugoJoinItems.get(i);
                if (joinItem != null) {
                    commonJoinItems[i].foreignTableName = joinItem.getForeignTable();
                    commonJoinItems[i].joinFilter = joinItem.getJoinFilter();
                    if (joinItem.getJoinType() != null) {
                        // 按枚举名称映射连接类型
                        commonJoinItems[i].joinType = JoinType.valueOf(JoinType.class,
                                joinItem.getJoinType().name());

                    }
                }
            }
        }
        return commonJoinItems;
    }

    /**
     * 获取 EPSG code
     */
    public static int getSRSCode(PrjCoordSys prj) {
        // Longitude/latitude systems give 4326 without consulting the engine; other systems go
        // through getUGOPrjCoordSys and the engine's toEPSGCode, and null gives 0.
        int srsCode = 0;
        if (prj != null && prj.type != null && PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prj.type)) {
            // 经纬度坐标系返回 SRSCode 为 4326
            srsCode = 4326;
        } else if (prj != null) {
            // getUGOPrjCoordSys never returns null for a non-null input, so toEPSGCode is always
            // reachable here.
            srsCode = getUGOPrjCoordSys(prj).toEPSGCode();
        }
        return srsCode;
    }

    /**
     * Null input gives null; otherwise server, database, driver, name, credentials and type are
     * copied.
     */
    public static WorkspaceConnectionInfo getWorkspaceConnectionInfo(
            com.torrerio.data.WorkspaceConnectionInfo UGOWscInfo) {
        WorkspaceConnectionInfo wscInfo = null;
        if (UGOWscInfo != null) {
            wscInfo = new WorkspaceConnectionInfo();
            wscInfo.server = UGOWscInfo.getServer();
            wscInfo.database = UGOWscInfo.getDatabase();
            wscInfo.driver = UGOWscInfo.getDriver();
            wscInfo.name = UGOWscInfo.getName();
            wscInfo.password = UGOWscInfo.getPassword();
            wscInfo.username = UGOWscInfo.getUser();
            // The engine type is read without a null check.
            wscInfo.type = UGOWscInfo.getType().name();
            if (wscInfo.type != null) {
                // The English locale keeps the upper-casing independent of the default locale's
                // case rules.
                wscInfo.type = wscInfo.type.toUpperCase(Locale.ENGLISH);
            }
        }
        return wscInfo;
    }

    /**
     * Null input gives null; the overlap flags are copied one to one.
     */
    public static OverlapDisplayedOptions fromUGOOverlapDisplayedOptions(MapOverlapDisplayedOptions ugoOverlapDisplayedOpts) {
        OverlapDisplayedOptions opts = null;
        if (ugoOverlapDisplayedOpts != null) {
            opts = new OverlapDisplayedOptions();
            opts.allowPointOverlap = ugoOverlapDisplayedOpts.getAllowPointOverlap();
            opts.allowPointWithTextDisplay = ugoOverlapDisplayedOpts.getAllowPointWithTextDisplay();
            opts.allowTextAndPointOverlap = ugoOverlapDisplayedOpts.getAllowTextAndPointOverlap();
            opts.allowTextOverlap = ugoOverlapDisplayedOpts.getAllowTextOverlap();
            opts.allowThemeGraduatedSymbolOverlap = ugoOverlapDisplayedOpts.getAllowThemeGraduatedSymbolOverlap();
            opts.allowThemeGraphOverlap = ugoOverlapDisplayedOpts.getAllowThemeGraphOverlap();
            // The spacing size's width is the horizontal space and its height the vertical space,
            // as in getUGOOverlapDisplayedOptions.
            opts.horizontalOverlappedSpaceSize = ugoOverlapDisplayedOpts.getOverlappedSpaceSize().getWidth();
            opts.verticalOverlappedSpaceSize = ugoOverlapDisplayedOpts.getOverlappedSpaceSize().getHeight();
        }
        return opts;
    }

    /**
     * Reverse of fromUGOOverlapDisplayedOptions; null gives null.
     */
    public static MapOverlapDisplayedOptions getUGOOverlapDisplayedOptions(OverlapDisplayedOptions overlapDisplayedOpts) {
        MapOverlapDisplayedOptions ugoOpts = null;
        if (overlapDisplayedOpts != null) {
            ugoOpts = new MapOverlapDisplayedOptions();
            ugoOpts.setAllowPointOverlap(overlapDisplayedOpts.allowPointOverlap);
            ugoOpts.setAllowPointWithTextDisplay(overlapDisplayedOpts.allowPointWithTextDisplay);
            ugoOpts.setAllowTextAndPointOverlap(overlapDisplayedOpts.allowTextAndPointOverlap);
            ugoOpts.setAllowTextOverlap(overlapDisplayedOpts.allowTextOverlap);
            ugoOpts.setAllowThemeGraduatedSymbolOverlap(overlapDisplayedOpts.allowThemeGraduatedSymbolOverlap);
            ugoOpts.setAllowThemeGraphOverlap(overlapDisplayedOpts.allowThemeGraphOverlap);
            // The spacing is packed back into a Size2D, horizontal then vertical.
            ugoOpts.setOverlappedSpaceSize(new Size2D(overlapDisplayedOpts.horizontalOverlappedSpaceSize, overlapDisplayedOpts.verticalOverlappedSpaceSize));
        }
        return ugoOpts;
    }

    /**
     * Requires a box with non-null lower and upper corners.
     */
    static BoundingBox toUGOBoundingBox(BoundingBox3D b) {
        BoundingBox ugoBounds = new BoundingBox();
        ugoBounds.setLower(new com.torrerio.data.Point3D(b.lower.x, b.lower.y, b.lower.z));
        ugoBounds.setUpper(new com.torrerio.data.Point3D(b.upper.x, b.upper.y, b.upper.z));
        return ugoBounds;
    }

    /**
     * 判断是否为矢量数据集
     */
    public static boolean isVector(Dataset dataset) {
        // The dataset must be non-null; its type is read directly.
        boolean isVector = false;
        DatasetType type = dataset.getType();

        // TABULAR and CAD count as vector here as well, so fromUGOLayer also reads display filters
        // and joins for them.
        if (DatasetType.POINT.equals(type) || DatasetType.LINE.equals(type) || DatasetType.REGION.equals(type) ||
                DatasetType.TEXT.equals(type) || DatasetType.NETWORK.equals(type) || DatasetType.LINEM.equals(type) ||
                DatasetType.CAD.equals(type) || DatasetType.TABULAR.equals(type)) {
            isVector = true;
        }
        return isVector;
    }

    /**
     * Empty or null input gives an empty array. Values are taken as strings, except DATETIME,
     * which is formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
     */
    public static CodeInfo[] getCodeInfo(com.torrerio.data.CodeInfo[] ugoCodeInfos) {
        if (ArrayUtils.isEmpty(ugoCodeInfos)) {
            return new CodeInfo[0];
        }
        List<CodeInfo> rc = new ArrayList<CodeInfo>();
        // A new formatter per call, so concurrent calls never share one instance.
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 日期字段日期时间格式只考虑yyyy-MM-dd HH:mm:ss的格式

        for (com.torrerio.data.CodeInfo ugoCodeInfo : ugoCodeInfos) {
            CodeInfo codeInfo = new CodeInfo();
            codeInfo.valueType = com.torrerio.services.components.commontypes.FieldType.valueOf(
                    com.torrerio.services.components.commontypes.FieldType.class, ugoCodeInfo.getValueType().name());
            String value = ugoCodeInfo.getString();
            // 是日期类型
            if (codeInfo.valueType == com.torrerio.services.components.commontypes.FieldType.DATETIME) {
                // DATETIME values replace the string form read above.
                value = dateTime.format(ugoCodeInfo.getDateTime());
            }
            codeInfo.value = value;
            codeInfo.description = ugoCodeInfo.getDescription();
            rc.add(codeInfo);
        }

        CodeInfo[] codeInfos = new CodeInfo[rc.size()];
        return rc.toArray(codeInfos);
    }

    /**
     * Empty or null input gives an empty array; min and max are stringified, and DATETIME ranges
     * use the first and second entries of getDateTime().
     */
    public static RangeInfo[] getRangeInfo(com.torrerio.data.RangeInfo[] ugoRangeInfos) {
        if (ArrayUtils.isEmpty(ugoRangeInfos)) {
            return new RangeInfo[0];
        }
        List<RangeInfo> rc = new ArrayList<RangeInfo>();
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 日期字段日期时间格式只考虑yyyy-MM-dd HH:mm:ss的格式
        for (com.torrerio.data.RangeInfo ugoRangeInfo : ugoRangeInfos) {
            RangeInfo rangeInfo = new RangeInfo();

            // The range type and value type are mapped by name and throw if commontypes lacks
            // them.
            rangeInfo.type = RangeType.valueOf(RangeType.class, ugoRangeInfo.getType().name());

            rangeInfo.valueType = com.torrerio.services.components.commontypes.FieldType
                    .valueOf(com.torrerio.services.components.commontypes.FieldType.class, ugoRangeInfo.getValueType().name());
            String min;
            String max;
            // String.valueOf gives the usual Java text for the engine values.
            min = String.valueOf(ugoRangeInfo.getMinValue());
            max = String.valueOf(ugoRangeInfo.getMaxValue());
            // 日期类型取日期时间的上下限
            if (rangeInfo.valueType == com.torrerio.services.components.commontypes.FieldType.DATETIME) {
                // The DATETIME array must hold at least two entries: lower bound first, upper
                // bound second.
                min = dateTime.format(ugoRangeInfo.getDateTime()[0]);
                max = dateTime.format(ugoRangeInfo.getDateTime()[1]);
            }
            rangeInfo.min = min;
            rangeInfo.max = max;
            rc.add(rangeInfo);
        }
        RangeInfo[] rangeInfos = new RangeInfo[rc.size()];
        return rc.toArray(rangeInfos);
    }

    /**
     * Alpha values of 1 or less are shifted up by one modulo 256, so 0 becomes 1, 1 becomes 2 and
     * -1 becomes 0; every other color, null included, goes to ColorUtil.toSystemColor.
     */
    private static Color toAwtColor(com.torrerio.services.components.commontypes.Color c) {
        if (c != null && c.getAlpha() <= 1) {
            // RGB is copied unchanged; only alpha is shifted.
            return new Color(c.getRed(), c.getGreen(), c.getBlue(), (c.getAlpha() + 1) % 256);
        }
        return ColorUtil.toSystemColor(c);
    }

    /**
     * Alpha values of 1 or less are shifted down by one modulo 256, so 1 becomes 0 and 0 becomes
     * 255; every other color, null included, goes to ColorUtil.from.
     */
    private static com.torrerio.services.components.commontypes.Color fromAwtColor(java.awt.Color c) {
        if (c != null && c.getAlpha() <= 1) {
            // Adding 256 before the modulo keeps the result non-negative when alpha is 0.
            return new com.torrerio.services.components.commontypes.Color(c.getRed(), c.getGreen(),
                    c.getBlue(), (c.getAlpha() - 1 + 256) % 256);
        }
        return ColorUtil.from(c);
    }


    /**
     * 引擎网络分析结果中第 i 条路径的弧段、结点、路由、权重和到达各站点时的权重填入服务的路径。
     */
    public static <P extends com.torrerio.services.components.commontypes.Path> P getPath(P path,
            com.torrerio.analyst.networkanalyst.TransportationAnalystResult result, int i) {
        // Index i selects the i-th entry of each per-path array, so every array in the result must
        // have more than i entries.
        path.edgeIDs = result.getEdges()[i];
        path.nodeIDs = result.getNodes()[i];
        // The cast holds when the engine route is a GeoLineM, which getGeometry turns into a
        // Route.
        path.route = (Route) getGeometry(result.getRoutes()[i]);
        path.weight = result.getWeights()[i];
        path.stopWeights = result.getStopWeights()[i];
        return path;
    }

    /**
     * 引擎最近设施分析的结果转为服务的路径：每条路径到达其站点序号所指的设施。
     */
    public static <T> com.torrerio.services.components.commontypes.ClosestFacilityPaths<T> getClosestFacilityPaths(
            com.torrerio.analyst.networkanalyst.TransportationAnalystResult result, T[] facilities) {
        // Each path's facility is the one named by its first stop index; e.g. stopIndexes[0] = {2}
        // picks facilities[2].
        com.torrerio.services.components.commontypes.ClosestFacilityPaths<T> paths = new com.torrerio.services.components.commontypes.ClosestFacilityPaths<T>();
        int[][] stopIndexes = result.getStopIndexes();
        paths.facilityIndexes = new int[stopIndexes.length];
        for (int i = 0; i < stopIndexes.length; i++) {
            com.torrerio.services.components.commontypes.ClosestFacilityPath<T> path = getPath(
                    new com.torrerio.services.components.commontypes.ClosestFacilityPath<T>(), result, i);
            // The facility index is stored both on the path and in the collection's index array.
            path.facilityIndex = paths.facilityIndexes[i] = stopIndexes[i][0];
            // facilities must be long enough for every stop index the engine returns.
            path.facility = facilities[path.facilityIndex];
            paths.add(path);
        }
        return paths;
    }

    /**
     * 引擎多旅行商分析的结果转为服务的路径：第 i 条路径从第 i 个中心出发，依次访问其站点序号所指的站点。
     */
    public static <T> com.torrerio.services.components.commontypes.MTSPPaths<T> getMTSPPaths(
            com.torrerio.analyst.networkanalyst.TransportationAnalystResult result, T[] centers, T[] stops) {
        // Path i starts from centers[i] and visits the stops named by its stop indexes in order.
        com.torrerio.services.components.commontypes.MTSPPaths<T> paths = new com.torrerio.services.components.commontypes.MTSPPaths<T>();
        int[][] stopIndexes = result.getStopIndexes();
        for (int i = 0; i < stopIndexes.length; i++) {
            com.torrerio.services.components.commontypes.MTSPPath<T> path = getPath(
                    new com.torrerio.services.components.commontypes.MTSPPath<T>(), result, i);
            // centers must have at least as many entries as there are paths.
            path.center = centers[i];
            path.stopIndexes = stopIndexes[i];
            // Arrays.copyOf is used to get a T[] of the right runtime type; every element is
            // overwritten below, e.g. stop indexes {3,0} give {stops[3], stops[0]}.
            path.nodesVisited = Arrays.copyOf(stops, stopIndexes[i].length);
            for (int j = 0; j < stopIndexes[i].length; j++) {
                path.nodesVisited[j] = stops[stopIndexes[i][j]];
            }
            paths.add(path);
        }
        return paths;
    }

    /**
     * 引擎爆管分析的结果转为服务的结果：管线、普通结点和关键结点的 ID。
     */
    public static com.torrerio.services.components.commontypes.BurstAnalyseResult getBurstAnalyseResult(
            com.torrerio.analyst.networkanalyst.BurstAnalyseResult ugoResult) {
        // Copies the edge, normal node and critical node arrays as the engine returns them.
        com.torrerio.services.components.commontypes.BurstAnalyseResult result = new com.torrerio.services.components.commontypes.BurstAnalyseResult();
        result.edges = ugoResult.getEdges();
        result.normalNodes = ugoResult.getNormalNodes();
        result.criticalNodes = ugoResult.getCriticalNodes();
        return result;
    }

    /**
     * 把 commontypes 的专题图写到图层上同类的 UGO 专题图（getTheme 的反向）；theme 的类型须与 ugoTheme 的相同。
     */
    public static void setUGOTheme(Theme theme, com.torrerio.mapping.Theme ugoTheme) {
        // Dispatches on the engine theme's class in the same order as getTheme; the commontypes
        // theme must be of the matching type or the cast throws ClassCastException.
        if (ugoTheme instanceof ThemeDotDensity) {
            setThemeDotDensity((com.torrerio.services.components.commontypes.ThemeDotDensity) theme, (ThemeDotDensity) ugoTheme);
        } else if (ugoTheme instanceof ThemeCustom) {
            setThemeCustom((com.torrerio.services.components.commontypes.ThemeCustom) theme, (ThemeCustom) ugoTheme);
        } else if (ugoTheme instanceof ThemeGraduatedSymbol) {
            setThemeGraduatedSymbol((com.torrerio.services.components.commontypes.ThemeGraduatedSymbol) theme, (ThemeGraduatedSymbol) ugoTheme);
        } else if (ugoTheme instanceof ThemeGraph) {
            setThemeGraph((com.torrerio.services.components.commontypes.ThemeGraph) theme, (ThemeGraph) ugoTheme);
        } else if (ugoTheme instanceof ThemeGridRange) {
            setThemeGridRange((com.torrerio.services.components.commontypes.ThemeGridRange) theme, (ThemeGridRange) ugoTheme);
        } else if (ugoTheme instanceof ThemeGridUnique) {
            setThemeGridUnique((com.torrerio.services.components.commontypes.ThemeGridUnique) theme, (ThemeGridUnique) ugoTheme);
        } else if (ugoTheme instanceof ThemeLabel) {
            setThemeLabel((com.torrerio.services.components.commontypes.ThemeLabel) theme, (ThemeLabel) ugoTheme);
        } else if (ugoTheme instanceof ThemeRange) {
            setThemeRange((com.torrerio.services.components.commontypes.ThemeRange) theme, (ThemeRange) ugoTheme);
        } else if (ugoTheme instanceof ThemeUnique) {
            setThemeUnique((com.torrerio.services.components.commontypes.ThemeUnique) theme, (ThemeUnique) ugoTheme);
        }
    }

    /**
     * 新建矢量数据集的 UGO 信息：名称、类型及编码方式（未给编码方式时用引擎的默认值），枚举按名称对应。
     */
    public static com.torrerio.data.DatasetVectorInfo getUGODatasetVectorInfo(DatasetInfo info) {
        // Name and type are required; the type is translated by name through the engine's parse.
        com.torrerio.data.DatasetVectorInfo ugoInfo = new com.torrerio.data.DatasetVectorInfo(info.name,
                (DatasetType) DatasetType.parse(DatasetType.class, info.type.name()));
        // A null encodeType keeps the engine's default.
        if (info.encodeType != null) {
            ugoInfo.setEncodeType((com.torrerio.data.EncodeType) com.torrerio.data.EncodeType.parse(com.torrerio.data.EncodeType.class,
                    info.encodeType.name()));
        }
        return ugoInfo;
    }

    /**
     * 新建栅格数据集的 UGO 信息（QueryHelper 读出的 DatasetGridInfo 的反向）。
     */
    public static com.torrerio.data.DatasetGridInfo getUGODatasetGridInfo(com.torrerio.services.components.commontypes.DatasetGridInfo info) {
        // Size, value range, no-value and pixel format are copied; pixelFormat must be set.
        com.torrerio.data.DatasetGridInfo ugoInfo = new com.torrerio.data.DatasetGridInfo();
        ugoInfo.setName(info.name);
        ugoInfo.setWidth(info.width);
        ugoInfo.setHeight(info.height);
        ugoInfo.setMinValue(info.minValue);
        ugoInfo.setMaxValue(info.maxValue);
        ugoInfo.setNoValue(info.noValue);
        ugoInfo.setPixelFormat((com.torrerio.data.PixelFormat) com.torrerio.data.PixelFormat.parse(com.torrerio.data.PixelFormat.class,
                info.pixelFormat.name()));
        // blockSize is handed to the engine's parse as is.
        ugoInfo.setBlockSizeOption((com.torrerio.data.BlockSizeOption) com.torrerio.data.BlockSizeOption.parse(
                com.torrerio.data.BlockSizeOption.class, info.blockSize));
        // Bounds are set only when present.
        if (info.bounds != null) {
            ugoInfo.setBounds(getUGORectangle2D(info.bounds));
        }
        return ugoInfo;
    }

    /**
     * 新建影像数据集的 UGO 信息（QueryHelper 读出的 DatasetImageInfo 的反向）。
     */
    public static com.torrerio.data.DatasetImageInfo getUGODatasetImageInfo(com.torrerio.services.components.commontypes.DatasetImageInfo info) {
        // Image info mirrors the grid version without the value range.
        com.torrerio.data.DatasetImageInfo ugoInfo = new com.torrerio.data.DatasetImageInfo();
        ugoInfo.setName(info.name);
        ugoInfo.setWidth(info.width);
        ugoInfo.setHeight(info.height);
        ugoInfo.setPixelFormat((com.torrerio.data.PixelFormat) com.torrerio.data.PixelFormat.parse(com.torrerio.data.PixelFormat.class,
                info.pixelFormat.name()));
        ugoInfo.setBlockSizeOption((com.torrerio.data.BlockSizeOption) com.torrerio.data.BlockSizeOption.parse(
                com.torrerio.data.BlockSizeOption.class, info.blockSize));
        if (info.bounds != null) {
            ugoInfo.setBounds(getUGORectangle2D(info.bounds));
        }
        return ugoInfo;
    }

    // 空间分析的转换

    /** 服务的枚举转为引擎中同名的枚举；null 转为 null。 */
    @SuppressWarnings("unchecked")
    public static <T extends com.torrerio.data.Enum> T getUGOEnum(Class<T> type, java.lang.Enum<?> value) {
        // Translates by constant name; null gives null.
        return value == null ? null : (T) com.torrerio.data.Enum.parse(type, value.name());
    }

    public static com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter getUGOSurfaceExtractParameter(
            com.torrerio.services.components.commontypes.ExtractParameter parameter) {
        // Datum value, interval, resample tolerance and smoothness are copied directly.
        com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter ugoParameter = new com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter();
        ugoParameter.setDatumValue(parameter.datumValue);
        ugoParameter.setInterval(parameter.interval);
        ugoParameter.setResampleTolerance(parameter.resampleTolerance);
        // The smoothing method goes through getUGOEnum, so null stays null.
        ugoParameter.setSmoothMethod(getUGOEnum(com.torrerio.analyst.spatialanalyst.SmoothMethod.class, parameter.smoothMethod));
        ugoParameter.setSmoothness(parameter.smoothness);
        return ugoParameter;
    }

    /**
     * Null-safe conversion of one point.
     */
    public static com.torrerio.data.Point2D getUGOPoint2D(Point2D point) {
        return point == null ? null : new com.torrerio.data.Point2D(point.x, point.y);
    }

    /** 点与各点的值（作为 z）。 */
    public static Point3Ds getUGOPoint3Ds(Point2D[] points, double[] values) {
        // values must be at least as long as points; value i becomes the z of point i, e.g. point
        // (1,2) with value 7 gives (1,2,7).
        Point3Ds point3Ds = new Point3Ds();
        for (int i = 0; i < points.length; i++) {
            point3Ds.add(new com.torrerio.data.Point3D(points[i].x, points[i].y, values[i]));
        }
        return point3Ds;
    }

    public static com.torrerio.services.components.commontypes.DistanceResult[] getDistanceResults(
            com.torrerio.analyst.spatialanalyst.ComputeDistanceResult[] ugoResults) {
        // One result per engine result in the same order; the ID arrays are taken as returned.
        com.torrerio.services.components.commontypes.DistanceResult[] results = new com.torrerio.services.components.commontypes.DistanceResult[ugoResults.length];
        for (int i = 0; i < ugoResults.length; i++) {
            results[i] = new com.torrerio.services.components.commontypes.DistanceResult();
            results[i].sourceGeometryID = ugoResults[i].getSourceGeometryID();
            results[i].referenceGeometryIDs = ugoResults[i].getReferenceGeometryIDs();
            results[i].distance = ugoResults[i].getDistance();
        }
        return results;
    }

    public static com.torrerio.analyst.spatialanalyst.InterpolationParameter getUGOInterpolationParameter(
            com.torrerio.services.components.commontypes.InterpolationParameter parameter) {
        // Resolution and search radius are copied directly.
        com.torrerio.analyst.spatialanalyst.InterpolationParameter ugoParameter = new com.torrerio.analyst.spatialanalyst.InterpolationParameter();
        ugoParameter.setResolution(parameter.resolution);
        ugoParameter.setSearchRadius(parameter.searchRadius);
        // The interpolation type goes through getUGOEnum.
        ugoParameter.setType(getUGOEnum(com.torrerio.analyst.spatialanalyst.TerrainInterpolateType.class, parameter.type));
        return ugoParameter;
    }

    public static com.torrerio.analyst.spatialanalyst.DensityAnalystParameter getUGODensityAnalystParameter(
            com.torrerio.services.components.commontypes.DensityAnalystParameterInput parameter) {
        // Resolution and search radius are copied directly.
        com.torrerio.analyst.spatialanalyst.DensityAnalystParameter ugoParameter = new com.torrerio.analyst.spatialanalyst.DensityAnalystParameter();
        // toRectangle2D turns null or invalid bounds into null.
        ugoParameter.setBounds(toRectangle2D(parameter.bounds));
        ugoParameter.setResolution(parameter.resolution);
        ugoParameter.setSearchRadius(parameter.searchRadius);
        return ugoParameter;
    }
}
