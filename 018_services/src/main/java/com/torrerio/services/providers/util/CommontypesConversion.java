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

/**
 * commontypes 中数据转换为 SuperMap UGO 相应数据
 */
public final class CommontypesConversion {

	private static final ResourceManager resourceManager = new ResourceManager(
			CommontypesConversion.class.getName());
	private static final LocLogger logger = LogUtil.getLocLogger(
			CommontypesConversion.class, resourceManager);
	private static final String CODE_10001 = "10001";
	private static final String CODE_10000 = "10000";

	/**
	 * Utility class with static methods only, so no instances are created.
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
		// A null input yields a default GeoStyle, never null, so callers can always apply the
		// result.
		GeoStyle geoStyle = new GeoStyle();
		if(style == null) {
			return geoStyle;
		}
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
		// A null input yields a default Style rather than null.
		Style style = new Style();
		if (geoStyle == null) {
			return style;
		}
		style.lineColor = fromAwtColor(geoStyle.getLineColor());
		style.markerAngle = geoStyle.getMarkerAngle();
		// Width and height stay separate only when both are positive and differ, e.g. 4 x 6 gives
		// markerWidth 4 and markerHeight 6. A square size such as 5 x 5 goes to the next branch.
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
		// The gradient mode is matched by constant name. Any failure, such as a name that has no
		// commontypes constant, falls back to NONE instead of failing the whole conversion.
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
		// A null input yields a default TextStyle, never null.
		TextStyle style = new TextStyle();
		if (textStyle == null) {
			return style;
		}
		if (textStyle.align != null) {
			// The alignment is matched by constant name. A null align leaves the TextStyle default
			// unchanged.
			style.setAlignment((TextAlignment) TextAlignment.parse(TextAlignment.class,
					textStyle.align.name()));
		}
		if (textStyle.stringAlignment != null) {
			style.setStringAlignment((StringAlignment) StringAlignment.parse(
					StringAlignment.class, textStyle.stringAlignment.name()));
		}
		// Colors are copied channel by channel, including alpha. A null color keeps the default.
		if (textStyle.backColor != null) {
			style.setBackColor(new Color(textStyle.backColor.getRed(),
					textStyle.backColor.getGreen(),
					textStyle.backColor.getBlue(),
					textStyle.backColor.getAlpha()));
		}
		// Flags and numeric fields are copied as they are, with no range checks.
		style.setBackOpaque(textStyle.backOpaque);
		style.setBold(textStyle.bold);
		// Only a positive height is copied. A zero or negative height keeps the default of the new
		// TextStyle.
		if (textStyle.fontHeight > 0) {
			style.setFontHeight(textStyle.fontHeight);
		}
		style.setFontName(textStyle.fontName);
		style.setFontScale(textStyle.fontScale);
		// Like the height, a width of zero or less is ignored.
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
		com.torrerio.services.components.commontypes.TextStyle style = new com.torrerio.services.components.commontypes.TextStyle();
		if (smTextStyle == null) {
			return style;
		}

		// Alignments are matched by constant name with Enum.valueOf, so both enum types must
		// declare the same names. A name present only on the UGO side throws
		// IllegalArgumentException here.
		style.align = com.torrerio.services.components.commontypes.TextAlignment.valueOf(com.torrerio.services.components.commontypes.TextAlignment.class, smTextStyle.getAlignment().name());
		style.stringAlignment = com.torrerio.services.components.commontypes.StringAlignment.valueOf(com.torrerio.services.components.commontypes.StringAlignment.class, smTextStyle.getStringAlignment().name());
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
		// A null geometry converts to null.
		if (geometry == null) {
			return null;
		}
		// An empty or missing point array is accepted only for types whose content lies elsewhere:
		// CAD objects, routes, compounds, 3D objects and the curve and surface containers. Every
		// other type converts to null.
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
		// firstPoint stays null when the array is empty or its first entry is null. The point
		// types below then return null.
		Point2D firstPoint = null;
		if (geometry.points != null && geometry.points.length > 0 && geometry.points[0] != null) {
			firstPoint = geometry.points[0];
		}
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
			// The first point must be a PointEPS for this type, otherwise the cast throws
			// ClassCastException.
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
			// The first point must be a PointParametric for this type, otherwise the cast throws
			// ClassCastException.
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
			return toGeoLineM((Route) geometry);
		} else if (GeometryType.TEXT.equals(geometry.type)) {
			return toGeoText(geometry);
		} else if (GeometryType.TEXTEPS.equals(geometry.type)) {
			return toGeoTextEPS(geometry);
		} else if (GeometryType.GEOPARAMETRICTEXT.equals(geometry.type)) {
			return toGeoTextParametric(geometry);
		} else if (com.torrerio.services.components.commontypes.Geometry
				.isGeometryCAD(geometry)) {
			return toSMGeometry(geometry);
		} else if (GeometryType.GEOCOMPOUNDCURVE.equals(geometry.type)) {
            com.torrerio.data.GeoCompoundCurve compoundCurve = new com.torrerio.data.GeoCompoundCurve();
            GeoCompoundCurve gt = (GeoCompoundCurve)geometry;
            // Each sub-curve is converted by a recursive call, so nested types follow the same
            // rules, including the null results.
            for (int i = 0; i < gt.curves.size(); i++) {
                compoundCurve.addCurve(getUGOGeometry((com.torrerio.services.components.commontypes.Geometry)gt.curves.get(i)));
            }
            return compoundCurve;
        } else if (GeometryType.GEOCURVEPOLYGON.equals(geometry.type)) {
            com.torrerio.data.GeoCurvePolygon curvePolygon = new com.torrerio.data.GeoCurvePolygon();
            GeoCurvePolygon gt = (GeoCurvePolygon)geometry;
            for (int i = 0; i < gt.rings.size(); i++) {
                curvePolygon.addRing(getUGOGeometry((com.torrerio.services.components.commontypes.Geometry)gt.rings.get(i)));
            }
            return curvePolygon;
        } else if (GeometryType.GEOBEZIER3CURVE.equals(geometry.type)) {
            // The curve is built from the control points alone.
            Point2Ds Point2Ds = getUGOPoint2Ds(((GeoBezier3Curve)geometry).controlPoints);
            com.torrerio.data.GeoBezier3Curve geoBezier3Curve = new com.torrerio.data.GeoBezier3Curve(Point2Ds);
            return geoBezier3Curve;
        } else if (GeometryType.GEOMULTICURVE.equals(geometry.type)) {
            com.torrerio.data.GeoMultiCurve geoMultiCurve = new com.torrerio.data.GeoMultiCurve();
            for (com.torrerio.services.components.commontypes.Geometry _geometry : ((GeoMultiCurve)geometry).curves) {
                geoMultiCurve.addGeometry(getUGOGeometry(_geometry));
            }
            return geoMultiCurve;
        } else if (GeometryType.GEOMULTISURFACE.equals(geometry.type)) {
            com.torrerio.data.GeoMultiSurface geoMultiSurface = new com.torrerio.data.GeoMultiSurface();
            for (com.torrerio.services.components.commontypes.Geometry _geometry : ( (GeoMultiSurface)geometry).surfaces) {
                geoMultiSurface.addGeometry(getUGOGeometry(_geometry));
            }
            return geoMultiSurface;
        } else if (geometry instanceof Geometry3D) {
		    return toSMGeometry3D((Geometry3D)geometry);
		} else if (GeometryType.GEOCOMPOUND.equals(geometry.type) && geometry instanceof GeometryCompound) {
			return toGeoCompound((GeometryCompound)geometry);
		}

		// The parts are built only for the types left after the special cases above.
		List<Point2Ds> parts = toPoint2DsList(geometry);
		if (GeometryType.LINE.equals(geometry.type)) {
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
			// EPS lines take their vertices from the EPS point list, not from the plain parts.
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
			// Parametric lines take their vertices from the parametric point list.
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
		// Fallback for any type not matched above, chosen by point count. One point gives a point,
		// two give a line, and three or more give a region, e.g. 3 points become a GeoRegion.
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
		// The fallback result gets the same id and style as the typed branches.
		result.setID(geometry.id);
		if (geometry.style != null) {
			result.setStyle(getUGOStyle(geometry.style));
		}
		return result;

	}

    private static GeoCompound toGeoCompound(GeometryCompound compound) {
        GeoCompound result = new GeoCompound();
        result.setID(compound.id);
        if (compound.style != null) {
            result.setStyle(getUGOStyle(compound.style));
        }

        // A compound without parts still comes back as an empty GeoCompound that carries the id
        // and style.
        if (compound.geoParts == null || compound.geoParts.length < 1) {
            return result;
        }
        for (int i = 0; i < compound.geoParts.length; i++) {
            // Each part is converted recursively, in array order.
            result.addPart(getUGOGeometry(compound.geoParts[i]));
        }
        return result;
    }

}
