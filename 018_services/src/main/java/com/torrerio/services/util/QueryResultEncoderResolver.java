/*
 * Turns a QueryResult into JSON text by building strings by hand, with no JSON library involved.
 * canEncoder lets the resolver framework ask whether a class is handled, and toFormatedObject then
 * walks the result tree. Each recordset goes through encodeRecordset, each feature through
 * encodeFeature, and each geometry through encodeGeometry, which recurses into compound,
 * multi-curve, multi-surface and curve-polygon members. Smaller helpers return fragments for shape
 * parameters, control points, text styles and colours, and the caller splices them in. Every
 * string value passes through escapeJson before being quoted, and the class keeps no state beyond
 * one constant.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoArc;
import com.torrerio.services.components.commontypes.GeoBSpline;
import com.torrerio.services.components.commontypes.GeoBezier3Curve;
import com.torrerio.services.components.commontypes.GeoCardinal;
import com.torrerio.services.components.commontypes.GeoChord;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoCompoundCurve;
import com.torrerio.services.components.commontypes.GeoCurve;
import com.torrerio.services.components.commontypes.GeoCurvePolygon;
import com.torrerio.services.components.commontypes.GeoEllipse;
import com.torrerio.services.components.commontypes.GeoEllipticArc;
import com.torrerio.services.components.commontypes.GeoMultiCurve;
import com.torrerio.services.components.commontypes.GeoMultiSurface;
import com.torrerio.services.components.commontypes.GeoPie;
import com.torrerio.services.components.commontypes.GeoRectangle;
import com.torrerio.services.components.commontypes.GeoRoundRectangle;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryCompound;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.rest.util.JsonEncoderResolver;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class QueryResultEncoderResolver implements JsonEncoderResolver {

	/**
	 * Written wherever a missing object or string should appear as a JSON null.
	 */
	private static final String NULL_LITERAL = "null";

	/**
	 * Reports true for QueryResult and any subclass of it; a null class or any other type gives
	 * false, so the framework does not route it here.
	 */
	public boolean canEncoder(Class clz) {
		if (null != clz) {
			if (QueryResult.class.isAssignableFrom(clz)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the JSON as a String, or null when the argument is not a QueryResult, including a
	 * null argument. The key order is fixed: recordsets, totalCount, currentCount, customResponse.
	 */
	public Object toFormatedObject(Object sourceObj) {
		if (sourceObj instanceof QueryResult) {
			QueryResult result = (QueryResult) sourceObj;
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			buffer.append("\"recordsets\":");
			buffer.append("[");
			// A null recordsets array still yields "recordsets":[], so the key is always present.
			// Each element must be non-null, because encodeRecordset reads its fields directly.
			if (null != result.recordsets) {
				for (int i = 0; i < result.recordsets.length; i++) {
					buffer.append(encodeRecordset(result.recordsets[i]));
					// A comma follows every element except the last; with three recordsets, commas
					// follow indexes 0 and 1 only.
					if (i < result.recordsets.length - 1) {
						buffer.append(",");
					}
				}
			}
			buffer.append("]");
			buffer.append(",\"totalCount\":");
			// Both counts are appended unquoted.
			buffer.append(result.totalCount);
			buffer.append(",\"currentCount\":");
			buffer.append(result.currentCount);
			buffer.append(",\"customResponse\":");
			// A missing custom response becomes the bare null literal, while a present one is
			// escaped and quoted.
			if (null != result.customResponse) {
				buffer.append("\"");
				buffer.append(escapeJson(result.customResponse));
				buffer.append("\"");
			} else {
				buffer.append(NULL_LITERAL);
			}

			buffer.append("}");
			return buffer.toString();
		}
		return null;
	}

	/**
	 * Prepares a value for placement between double quotes and returns null for null input. When
	 * callers append that null, StringBuffer writes the four letters, so a null caption or name
	 * ends up as the quoted string "null".
	 */
	private Object escapeJson(String value) {
		if (null == value)
			return null;
		// Backslashes are doubled first. If this step ran after the other replacements, it would
		// also double the backslash each of them inserts, and an escaped newline would turn back
		// into a literal backslash followed by n.
		String escaped = value.replace("\\", "\\\\").replace("\b", "\\b").replace("\t", "\\t").replace("\n", "\\n").replace("\f", "\\f").replace("\r", "\\r").replace("\"", "\\\"").replace("'", "'");
		StringBuilder result = new StringBuilder(escaped.length());
		// Any control character still present after the named replacements (below 0x20, other than
		// backspace, tab, newline, form feed and carriage return) is written as a backslash, the
		// letter u and four lowercase hex digits. For example, 0x01 gives the digits 0001 and 0x1b
		// gives 001b.
		for (int i = 0; i < escaped.length(); i++) {
			char c = escaped.charAt(i);
			if (c < 0x20) {
				result.append(String.format("\\u%04x", (int) c));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Builds one recordset object and expects a non-null recordset. Its keys come in a fixed
	 * order: datasetName, features, fieldCaptions, fieldTypes, fields.
	 */
	private String encodeRecordset(Recordset recordset) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");

		buffer.append("\"datasetName\":\"");
		buffer.append(escapeJson(recordset.datasetName));
		buffer.append("\",");

		buffer.append("\"features\":");
		buffer.append("[");

		Feature feature;
		// The null check sits in the loop condition, so a null features array produces [] instead
		// of throwing; the caption, type and field loops below use the same guard.
		for (int i = 0; null != recordset.features && i < recordset.features.length; i++) {
			feature = recordset.features[i];
			// The comma is written before every feature but the first, which has the same effect
			// as the trailing-comma style used for the other arrays.
			if (i > 0) {
				buffer.append(",");
			}
			buffer.append(encodeFeature(feature));
		}
		buffer.append("]");

		buffer.append(",");
		buffer.append("\"fieldCaptions\":[");
		for (int i = 0; null != recordset.fieldCaptions && i < recordset.fieldCaptions.length; i++) {
			buffer.append("\"");
			buffer.append(escapeJson(recordset.fieldCaptions[i]));
			buffer.append("\"");
			if (i < recordset.fieldCaptions.length - 1) {
				buffer.append(",");
			}
		}
		buffer.append("],");

		buffer.append("\"fieldTypes\":[");
		for (int i = 0; null != recordset.fieldTypes && i < recordset.fieldTypes.length; i++) {
			buffer.append("\"");
			// Field types are enum constants written by name. A null entry takes the first branch
			// and appears as the quoted text "null", not as a JSON null.
			if (null == recordset.fieldTypes[i]) {
				buffer.append(recordset.fieldTypes[i]);
			} else {
				buffer.append(recordset.fieldTypes[i].name());
			}
			buffer.append("\"");
			if (i < recordset.fieldTypes.length - 1) {
				buffer.append(",");
			}
		}
		buffer.append("],");

		buffer.append("\"fields\":[");
		for (int i = 0; null != recordset.fields && i < recordset.fields.length; i++) {
			buffer.append("\"");
			buffer.append(escapeJson(recordset.fields[i]));
			buffer.append("\"");
			if (i < recordset.fields.length - 1) {
				buffer.append(",");
			}
		}
		buffer.append("]");

		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * Encodes one feature as fieldNames, ID, fieldValues and geometry. Names and values are string
	 * arrays whose entries are each escaped and quoted, and the ID from getID() is appended
	 * unquoted.
	 */
	private String encodeFeature(Feature feature) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");

		buffer.append("\"fieldNames\":[");
		for (int i = 0; null != feature.fieldNames && i < feature.fieldNames.length; i++) {
			buffer.append("\"");
			buffer.append(escapeJson(feature.fieldNames[i]));
			buffer.append("\"");
			if (i < feature.fieldNames.length - 1) {
				buffer.append(",");
			}
		}
		buffer.append("]");

		buffer.append(",");
		buffer.append("\"ID\":");
		buffer.append(feature.getID());

		buffer.append(",");
		buffer.append("\"fieldValues\":[");
		for (int i = 0; null != feature.fieldValues && i < feature.fieldValues.length; i++) {
			buffer.append("\"");
			buffer.append(escapeJson(feature.fieldValues[i]));
			buffer.append("\"");
			if (i < feature.fieldValues.length - 1) {
				buffer.append(",");
			}
		}
		buffer.append("]");

		buffer.append(",");
		buffer.append("\"geometry\":");
		// A feature without geometry still carries the geometry key, set to null.
		if (null != feature.geometry) {
			buffer.append(encodeGeometry(feature.geometry));
		} else {
			buffer.append(NULL_LITERAL);
		}

		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * Writes the shared geometry keys first (id, center, shape parameters, style, parts, partTopo,
	 * points). It then adds at most one block of subtype keys chosen by the else-if chain, and
	 * type comes last. Nested geometries recurse back into this method.
	 */
	private String encodeGeometry(Geometry geometry) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");

		buffer.append("\"id\":");
		buffer.append(geometry.id);
		buffer.append(",");

		Point2D center = geometry.getCenter();
		// The center is written y before x. A missing center gives "center":null together with the
		// comma that the following shape parameters or style key needs.
		if (null != center) {
			buffer.append("\"center\":");
			buffer.append("{");
			buffer.append("\"y\":");
			buffer.append(center.y);
			buffer.append(",");

			buffer.append("\"x\":");
			buffer.append(center.x);

			buffer.append("}");
			buffer.append(",");
		} else {
			buffer.append("\"center\":null,");
		}

		// The returned fragment is either empty or ends in a comma, which is why style can be
		// appended straight after it.
		buffer.append(encodeShapeParameters(geometry));

		// Style is always emitted as null, whatever the geometry holds.
		buffer.append("\"style\":null,");

		buffer.append("\"parts\":[");
		if (null != geometry.parts) {
			for (int i = 0; i < geometry.parts.length; i++) {
				if (i > 0) {
					buffer.append(",");
				}
				// Part and topology entries are appended unquoted, and a null array gives an empty
				// list.
				buffer.append(geometry.parts[i]);
			}
		}
		buffer.append("]");

		buffer.append(",");
		buffer.append("\"partTopo\":[");
		if (null != geometry.partTopo) {
			for (int i = 0; i < geometry.partTopo.length ; i++) {
				if (i > 0) {
					buffer.append(",");
				}
				buffer.append(geometry.partTopo[i]);
			}
		}
		buffer.append("]");

		buffer.append(",");
		buffer.append("\"points\":[");
		Point2D[] points = geometry.points;
		if (null != points) {
			Point3D point3D;
			PointWithMeasure measure;
			for (int i = 0; i < points.length; i++) {
				if (i > 0) {
					buffer.append(",");
				}
				buffer.append("{");

				// For 3D geometries every point must be a Point3D, and for routes every point must
				// be a PointWithMeasure; otherwise the casts throw ClassCastException. The extra
				// key comes before y and x inside each point object.
				if (geometry instanceof Geometry3D) {
						point3D = (Point3D)points[i];
						buffer.append("\"z\":");
						buffer.append(point3D.z);
						buffer.append(",");
				}

				if (geometry instanceof Route) {
					measure =(PointWithMeasure) points[i];
					buffer.append("\"measure\":");
					buffer.append(measure.measure);
					buffer.append(",");
				}

				buffer.append("\"y\":");
				buffer.append(points[i].y);
				buffer.append(",");

				buffer.append("\"x\":");
				buffer.append(points[i].x);

				buffer.append("}");
			}
		}
		buffer.append("]");

		// Only the first matching branch runs, so the order of these instanceof checks decides
		// which subtype keys a geometry matching more than one of them receives.
		if (geometry instanceof Geometry3D){
			Geometry3D geometry3D = (Geometry3D) geometry;
			buffer.append(",");
			buffer.append("\"rotationX\":");
			buffer.append(geometry3D.rotationX);
			buffer.append(",");
			buffer.append("\"rotationY\":");
			buffer.append(geometry3D.rotationY);
			buffer.append(",");
			buffer.append("\"rotationZ\":");
			buffer.append(geometry3D.rotationZ);
			buffer.append(",");
			buffer.append("\"scaleX\":");
			buffer.append(geometry3D.scaleX);
			buffer.append(",");
			buffer.append("\"scaleY\":");
			buffer.append(geometry3D.scaleY);
			buffer.append(",");
			buffer.append("\"scaleZ\":");
			buffer.append(geometry3D.scaleZ);

		} else if (geometry instanceof GeometryText){
			GeometryText text = (GeometryText) geometry;
			buffer.append(",");
			buffer.append("\"texts\":[");
			for (int i = 0; null != text.texts && i < text.texts.length; i++) {
				buffer.append("\"");
				buffer.append(escapeJson(text.texts[i]));
				buffer.append("\"");
				if (i < text.texts.length - 1) {
					buffer.append(",");
				}
			}
			buffer.append("]");

			buffer.append(",");
			// isNotEmpty is false for both null and empty arrays, and then the rotations key is
			// left out entirely. The comma before it is already written, so textStyle still
			// follows correctly.
			if (ArrayUtils.isNotEmpty(text.rotations)) {
				buffer.append("\"rotations\":[");
				buffer.append(StringUtils.join(text.rotations, ','));
				buffer.append("],");
			}

			buffer.append("\"textStyle\":");
			if (null != text.textStyle) {
				buffer.append(encodeTextStyle(text.textStyle));
			} else {
				buffer.append("null");
			}
		} else if (geometry instanceof Route) {
			Route route = (Route) geometry;
			buffer.append(",");
			buffer.append("\"length\":");
			buffer.append(route.length);
			buffer.append(",");

			buffer.append("\"maxM\":");
			buffer.append(route.maxM);
			buffer.append(",");

			buffer.append("\"minM\":");
			buffer.append(route.minM);
		} else if (geometry instanceof GeoCompoundCurve) {
			buffer.append(",");
			buffer.append("\"curves\":[");
			GeoCompoundCurve compoundCurve = (GeoCompoundCurve) geometry;
			List<Geometry> curves = compoundCurve.curves;
			// The curves list must be non-null, and an empty list yields "curves":[]. The rings,
			// multi-curve and surface lists below follow the same rule.
			for (int i = 0; i < curves.size(); i++) {
				buffer.append(encodeGeometry(curves.get(i)));
				if (i < curves.size() - 1) {
					buffer.append(",");
				}
			}
			buffer.append("]");
		} else if (geometry instanceof GeoCurvePolygon) {
			buffer.append(",");
			buffer.append("\"rings\":[");
			GeoCurvePolygon compoundCurve = (GeoCurvePolygon) geometry;
			List<Geometry> rings = compoundCurve.rings;
			for (int i = 0; i < rings.size(); i++) {
				buffer.append(encodeGeometry(rings.get(i)));
				if (i < rings.size() - 1) {
					buffer.append(",");
				}
			}
			buffer.append("]");
		} else if (geometry instanceof GeoBezier3Curve) {
			buffer.append(",");
			buffer.append("\"controlPoints\":[");
			GeoBezier3Curve curve = (GeoBezier3Curve) geometry;
			// Bezier control points are written x before y, the reverse of the points array above,
			// and the brackets come from here rather than from encodePoints.
			buffer.append(encodePoints(curve.controlPoints));
			buffer.append("]");
		} else if (geometry instanceof GeoMultiCurve) {
			buffer.append(",");
			buffer.append("\"curves\":[");
			GeoMultiCurve curve = (GeoMultiCurve) geometry;
			List<Geometry> curves = curve.curves;
			for (int i = 0; i < curves.size(); i++) {
				buffer.append(encodeGeometry(curves.get(i)));
				if (i < curves.size() - 1) {
					buffer.append(",");
				}
			}
			buffer.append("]");
		} else if (geometry instanceof GeoMultiSurface) {
			buffer.append(",");
			buffer.append("\"surfaces\":[");
			GeoMultiSurface curve = (GeoMultiSurface) geometry;
			List<Geometry> surfaces = curve.surfaces;
			for (int i = 0; i < surfaces.size(); i++) {
				buffer.append(encodeGeometry(surfaces.get(i)));
				if (i < surfaces.size() - 1) {
					buffer.append(",");
				}
			}
			buffer.append("]");
		} else if (geometry instanceof GeometryCompound) {
			buffer.append(",");
			buffer.append("\"geoParts\":[");
			GeometryCompound geometryCompound = (GeometryCompound) geometry;
			Geometry[] geoParts = geometryCompound.geoParts;
			// i is incremented after each comparison, so with three parts the checks are 0<2, 1<2
			// and 2<2, and commas follow only the first two. A null geoParts array throws in the
			// for-each.
			int i = 0;
			for (Geometry temp : geoParts) {
				buffer.append(encodeGeometry(temp));
				if (i++ < geoParts.length - 1) {
					buffer.append(",");
				}
			}
			buffer.append("]");
		}

		// The type is written by its enum name, and only when it is set; otherwise the key is left
		// out instead of being written as null.
		if (null != geometry.type) {
			buffer.append(",");
			buffer.append("\"type\":");
			buffer.append("\"").append(geometry.type.name()).append("\"");
		}

		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * Returns key-value pairs for shape dimensions, each followed by a comma, or an empty string
	 * when the geometry matches none of the checks. The checks are independent ifs, so a geometry
	 * matching several of them gets every matching group, which can repeat keys such as radius or
	 * rotation.
	 */
	private String encodeShapeParameters(Geometry geometry) {
		StringBuffer buffer = new StringBuffer();
		if (geometry instanceof GeoCircle) {
			GeoCircle circle = (GeoCircle) geometry;
			buffer.append("\"radius\":");
			buffer.append(circle.radius);
			buffer.append(",");
		}

		if (geometry instanceof GeoArc) {
			GeoArc arc = (GeoArc) geometry;
			buffer.append("\"radius\":");
			buffer.append(arc.radius);
			buffer.append(",");

			buffer.append("\"startAngle\":");
			buffer.append(arc.startAngle);
			buffer.append(",");

			buffer.append("\"sweepAngle\":");
			buffer.append(arc.sweepAngle);
			buffer.append(",");
		}

		if (geometry instanceof GeoRectangle) {
			GeoRectangle rectangle = (GeoRectangle) geometry;
			buffer.append("\"height\":");
			buffer.append(rectangle.height);
			buffer.append(",");

			buffer.append("\"width\":");
			buffer.append(rectangle.width);
			buffer.append(",");

			buffer.append("\"rotation\":");
			buffer.append(rectangle.rotation);
			buffer.append(",");
		}

		if (geometry instanceof GeoRoundRectangle) {
			GeoRoundRectangle rectangle = (GeoRoundRectangle) geometry;
			buffer.append("\"height\":");
			buffer.append(rectangle.height);
			buffer.append(",");

			buffer.append("\"width\":");
			buffer.append(rectangle.width);
			buffer.append(",");

			buffer.append("\"radiusX\":");
			buffer.append(rectangle.radiusX);
			buffer.append(",");

			buffer.append("\"radiusY\":");
			buffer.append(rectangle.radiusY);
			buffer.append(",");

			buffer.append("\"rotation\":");
			buffer.append(rectangle.rotation);
			buffer.append(",");
		}

		if (geometry instanceof GeoPie) {
			GeoPie pie = (GeoPie) geometry;
			buffer.append("\"semimajorAxis\":");
			buffer.append(pie.semimajorAxis);
			buffer.append(",");

			buffer.append("\"semiminorAxis\":");
			buffer.append(pie.semiminorAxis);
			buffer.append(",");

			buffer.append("\"startAngle\":");
			buffer.append(pie.startAngle);
			buffer.append(",");

			buffer.append("\"sweepAngle\":");
			buffer.append(pie.sweepAngle);
			buffer.append(",");

			buffer.append("\"rotation\":");
			buffer.append(pie.rotation);
			buffer.append(",");
		}

		if (geometry instanceof GeoCardinal) {
			buffer.append("\"controlPoints\":[");
			GeoCardinal cardinal = (GeoCardinal) geometry;
			buffer.append(encodePoints(cardinal.controlPoints));
			buffer.append("]");
			buffer.append(",");
		}

		if (geometry instanceof GeoCurve) {
			buffer.append("\"controlPoints\":[");
			GeoCurve curve = (GeoCurve) geometry;
			buffer.append(encodePoints(curve.controlPoints));
			buffer.append("]");
			buffer.append(",");
		}

		if (geometry instanceof GeoChord) {
			GeoChord chord = (GeoChord) geometry;
			buffer.append("\"semimajorAxis\":");
			buffer.append(chord.semimajorAxis);
			buffer.append(",");

			buffer.append("\"semiminorAxis\":");
			buffer.append(chord.semiminorAxis);
			buffer.append(",");

			buffer.append("\"startAngle\":");
			buffer.append(chord.startAngle);
			buffer.append(",");

			buffer.append("\"sweepAngle\":");
			buffer.append(chord.sweepAngle);
			buffer.append(",");

			buffer.append("\"rotation\":");
			buffer.append(chord.rotation);
			buffer.append(",");
		}

		if (geometry instanceof GeoEllipse) {
			GeoEllipse ellipse = (GeoEllipse) geometry;
			buffer.append("\"semimajorAxis\":");
			buffer.append(ellipse.semimajorAxis);
			buffer.append(",");

			buffer.append("\"semiminorAxis\":");
			buffer.append(ellipse.semiminorAxis);
			buffer.append(",");

			buffer.append("\"rotation\":");
			buffer.append(ellipse.rotation);
			buffer.append(",");
		}

		if (geometry instanceof GeoEllipticArc) {
			GeoEllipticArc arc = (GeoEllipticArc) geometry;
			buffer.append("\"semimajorAxis\":");
			buffer.append(arc.semimajorAxis);
			buffer.append(",");

			buffer.append("\"semiminorAxis\":");
			buffer.append(arc.semiminorAxis);
			buffer.append(",");

			buffer.append("\"startAngle\":");
			buffer.append(arc.startAngle);
			buffer.append(",");

			buffer.append("\"sweepAngle\":");
			buffer.append(arc.sweepAngle);
			buffer.append(",");

			buffer.append("\"rotation\":");
			buffer.append(arc.rotation);
			buffer.append(",");
		}

		if (geometry instanceof GeoBSpline) {
			buffer.append("\"controlPoints\":[");
			GeoBSpline spline = (GeoBSpline) geometry;
			buffer.append(encodePoints(spline.controlPoints));
			buffer.append("]");
			buffer.append(",");
		}
		return buffer.toString();
	}

	/**
	 * Writes the points as comma-separated objects with x then y and leaves out the surrounding
	 * brackets, which callers add. An empty array gives an empty buffer, and a null array throws.
	 */
	private StringBuffer encodePoints(Point2D[] controlPoints) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < controlPoints.length; i++) {
			buffer.append("{");
			buffer.append("\"x\":");
			buffer.append(controlPoints[i].x);
			buffer.append(",");

			buffer.append("\"y\":");
			buffer.append(controlPoints[i].y);

			buffer.append("}");
			if (i < controlPoints.length - 1) {
				buffer.append(",");
			}
		}
		return buffer;
	}

	/**
	 * Writes every text-style field in alphabetical key order, from align to underline, with no
	 * trailing comma before the closing brace. The style must be non-null; the only caller checks
	 * this first.
	 */
	private String encodeTextStyle(TextStyle style) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");

		buffer.append("\"align\":");
		// The alignment is written by its enum name in quotes, or as the null literal when unset.
		if (null == style.align) {
			buffer.append(NULL_LITERAL);
		} else {
			buffer.append("\"");
			buffer.append(style.align.name());
			buffer.append("\"");
		}
		buffer.append(",");

		buffer.append("\"backColor\":");
		// encodeColor returns null for a missing colour, and appending a null String writes the
		// text null, so the key becomes a JSON null. foreColor below works the same way.
		buffer.append(encodeColor(style.backColor));
		buffer.append(",");

		buffer.append("\"backOpaque\":");
		buffer.append(style.backOpaque);
		buffer.append(",");

		buffer.append("\"bold\":");
		buffer.append(style.bold);
		buffer.append(",");

		buffer.append("\"fontHeight\":");
		buffer.append(style.fontHeight);
		buffer.append(",");

		buffer.append("\"fontName\":");
		// A missing font name becomes the null literal instead of the quoted "null" that
		// escapeJson alone would produce.
		if (null == style.fontName) {
			buffer.append(NULL_LITERAL);
		} else {
			buffer.append("\"");
			buffer.append(escapeJson(style.fontName));
			buffer.append("\"");
		}
		buffer.append(",");

		buffer.append("\"fontScale\":");
		buffer.append(style.fontScale);
		buffer.append(",");

		buffer.append("\"fontWeight\":");
		buffer.append(style.fontWeight);
		buffer.append(",");

		buffer.append("\"fontWidth\":");
		buffer.append(style.fontWidth);
		buffer.append(",");

		buffer.append("\"foreColor\":");
		buffer.append(encodeColor(style.foreColor));
		buffer.append(",");

		buffer.append("\"italic\":");
		buffer.append(style.italic);
		buffer.append(",");

		buffer.append("\"italicAngle\":");
		buffer.append(style.italicAngle);
		buffer.append(",");

		buffer.append("\"opaqueRate\":");
		buffer.append(style.opaqueRate);
		buffer.append(",");

		buffer.append("\"outline\":");
		buffer.append(style.outline);
		buffer.append(",");

		buffer.append("\"rotation\":");
		buffer.append(style.rotation);
		buffer.append(",");

		buffer.append("\"shadow\":");
		buffer.append(style.shadow);
		buffer.append(",");

		buffer.append("\"sizeFixed\":");
		buffer.append(style.sizeFixed);
		buffer.append(",");

		buffer.append("\"strikeout\":");
		buffer.append(style.strikeout);
		buffer.append(",");

		buffer.append("\"underline\":");
		buffer.append(style.underline);

		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * Reads the colour channels through getters and writes them as blue, green, red, alpha. A null
	 * colour returns null so that callers can append it as the null literal.
	 */
	private String encodeColor(Color color) {
		if (null == color) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");

		buffer.append("\"blue\":");
		buffer.append(color.getBlue());
		buffer.append(",");

		buffer.append("\"green\":");
		buffer.append(color.getGreen());
		buffer.append(",");

		buffer.append("\"red\":");
		buffer.append(color.getRed());
		buffer.append(",");

		buffer.append("\"alpha\":");
		buffer.append(color.getAlpha());

		buffer.append("}");
		return buffer.toString();
	}
}
