/*
 * Turns one Feature at a time into a VectorFeature for a tile. reload clips a point, line or
 * region geometry against the bounds with JTS when it is not wholly inside, keeps only parts of
 * the original dimension, and converts the result with the VectorGeometryConverter. When clipping
 * happened and cut edges are requested, it also marks the edges that lie along the clip border.
 * toVectorFeature joins that geometry with the feature's ID and, if requested, its attributes
 * converted per field type. The current feature and its geometry are held in fields, so an
 * instance handles one feature at a time.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * 把要素转换为矢量瓦片中的要素：几何对象裁切到瓦片范围内并转换坐标，属性值按字段类型转换。
 * <p>
 * 同一个生成器可重复使用：每个要素先 {@link #setFeature}，再 {@link #reload}，然后 {@link #toVectorFeature}。
 */
public class VectorFeatureGenerator {

	/**
	 * A JTS factory shared by all instances, used to build the clip rectangle and to reassemble
	 * filtered collections.
	 */
	private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

	private final FieldType[] fieldTypes;

	private final Rectangle2D bounds;

	private final boolean returnCutEdges;

	private final boolean returnAttributes;

	private final VectorGeometryConverter converter;

	private final CoordinateType coordinateType;

	/**
	 * The current feature and the tile geometry computed for it; the two must always belong
	 * together.
	 */
	private Feature feature;

	private VectorGeometry vectorGeometry;

	/**
	 * @param fieldTypes 属性字段类型，与要素的字段一一对应
	 * @param bounds 裁切范围（地理坐标），为 null 时不裁切
	 * @param returnCutEdges 是否返回被裁切出的边
	 * @param returnAttributes 是否返回属性
	 * @param converter 坐标转换器
	 * @param coordinateType 结果的坐标类型
	 */
	public VectorFeatureGenerator(FieldType[] fieldTypes, Rectangle2D bounds, boolean returnCutEdges,
			boolean returnAttributes, VectorGeometryConverter converter, CoordinateType coordinateType) {
		this.fieldTypes = fieldTypes;
		this.bounds = bounds;
		this.returnCutEdges = returnCutEdges;
		this.returnAttributes = returnAttributes;
		this.converter = converter;
		this.coordinateType = coordinateType;
	}

	public void setFeature(Feature feature) {
		this.feature = feature;
		// Clearing the geometry here means that if reload is skipped, toVectorFeature returns null
		// rather than the previous feature's geometry.
		this.vectorGeometry = null;
	}

	/**
	 * 按当前要素重新计算瓦片中的几何对象。
	 */
	public void reload() {
		// Reset first, so every early return leaves no geometry, which toVectorFeature reports as
		// null.
		this.vectorGeometry = null;
		if (feature == null || feature.geometry == null) {
			return;
		}
		Geometry geometry = feature.geometry;
		boolean clipped = false;
		// Only point, line and region types are clipped; other types, and any geometry whose JTS
		// conversion is null, go to the converter unclipped.
		if (bounds != null && isClippable(geometry.type)) {
			org.locationtech.jts.geom.Geometry jtsGeometry = GeoPackageGeometryConversion.getJtsGeometry(geometry);
			if (jtsGeometry != null) {
				// The JTS Envelope constructor takes x1, x2, y1, y2, hence the order left, right,
				// bottom, top.
				Envelope envelope = new Envelope(bounds.getLeft(), bounds.getRight(), bounds.getBottom(), bounds.getTop());
				// A geometry wholly inside the bounds is kept unchanged and counts as unclipped,
				// so no cut edges are searched for. Example: with bounds 0..10 by 0..10, a line
				// from (2,2) to (12,2) is not contained and is clipped to (2,2)-(10,2).
				if (!envelope.contains(jtsGeometry.getEnvelopeInternal())) {
					org.locationtech.jts.geom.Geometry clip = keepDimension(
							jtsGeometry.intersection(GEOMETRY_FACTORY.toGeometry(envelope)), jtsGeometry.getDimension());
					// If the conversion back gives null, the check below leaves the feature
					// without geometry.
					geometry = GeoPackageGeometryConversion.getGeometry(clip);
					clipped = true;
				}
			}
		}
		if (geometry == null) {
			return;
		}
		// The converter also returns null when thinning leaves no part, which again yields no
		// feature.
		VectorGeometry converted = converter.convert(geometry, coordinateType);
		// Cut edges are searched on the converted points, because findCutEdges compares them with
		// the bounds expressed in the same coordinate type.
		if (converted != null && clipped && returnCutEdges) {
			converted.cutEdges = findCutEdges(converted);
		}
		this.vectorGeometry = converted;
	}

	/**
	 * @return 矢量瓦片中的要素；当前要素没有几何对象或几何对象落在范围外时返回 null
	 */
	public VectorFeature toVectorFeature() {
		if (feature == null || vectorGeometry == null) {
			return null;
		}
		VectorFeature vectorFeature = new VectorFeature();
		vectorFeature.id = feature.getID();
		vectorFeature.geometry = vectorGeometry;
		// Attributes follow fieldNames. A value or type missing at index i, because that array is
		// shorter, gives null or the untyped text rather than an exception. Example: 3 names and 2
		// values give null for the third.
		if (returnAttributes && feature.fieldNames != null) {
			// Cloned, so the tile feature does not share the source name array.
			vectorFeature.fieldNames = feature.fieldNames.clone();
			vectorFeature.fieldValues = new Object[feature.fieldNames.length];
			for (int i = 0; i < feature.fieldNames.length; i++) {
				String value = feature.fieldValues != null && i < feature.fieldValues.length ? feature.fieldValues[i] : null;
				FieldType type = fieldTypes != null && i < fieldTypes.length ? fieldTypes[i] : null;
				vectorFeature.fieldValues[i] = toTypedValue(value, type);
			}
		}
		return vectorFeature;
	}

	/**
	 * 裁切结果可能混有低维的对象（如面与边界相接处的线），只保留与原对象维数相同的部分。
	 */
	private static org.locationtech.jts.geom.Geometry keepDimension(org.locationtech.jts.geom.Geometry geometry,
			int dimension) {
		// An exact class test: only a plain GeometryCollection, the mixed result, is filtered,
		// while MultiPolygon and the other subclasses pass through. Example: with dimension 2, a
		// collection of a polygon and a line keeps only the polygon.
		if (geometry.getClass() != GeometryCollection.class) {
			return geometry;
		}
		List<org.locationtech.jts.geom.Geometry> kept = new ArrayList<org.locationtech.jts.geom.Geometry>();
		for (int i = 0; i < geometry.getNumGeometries(); i++) {
			if (geometry.getGeometryN(i).getDimension() == dimension) {
				kept.add(geometry.getGeometryN(i));
			}
		}
		// buildGeometry picks the narrowest JTS type for the kept parts; for example, two polygons
		// become a MultiPolygon.
		return GEOMETRY_FACTORY.buildGeometry(kept);
	}

	private static boolean isClippable(GeometryType type) {
		return GeometryType.POINT.equals(type) || GeometryType.LINE.equals(type) || GeometryType.REGION.equals(type);
	}

	/**
	 * 值按字段类型转换，无法转换时保留原文本。
	 */
	static Object toTypedValue(String value, FieldType type) {
		// Package-private and static, so it can be reused in this package. Examples: for BOOLEAN,
		// "true" in any case or "1" gives true and any other text gives false without an
		// exception; INT32 turns " 42 " into 42 after trimming, while "4.2" throws
		// NumberFormatException and the text is returned.
		if (value == null || type == null) {
			return value;
		}
		try {
			switch (type) {
				case BOOLEAN:
					return Boolean.valueOf(value.trim()) || "1".equals(value.trim());
				case BYTE:
				case INT16:
				case INT32:
					return Integer.valueOf(value.trim());
				case INT64:
					return Long.valueOf(value.trim());
				case SINGLE:
					return Float.valueOf(value.trim());
				case DOUBLE:
					return Double.valueOf(value.trim());
				default:
					return value;
			}
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * 两端点在裁切范围的同一条边界线上的边，是裁切产生的边。返回这些边起点在坐标点序列中的序号。
	 */
	private int[] findCutEdges(VectorGeometry geometry) {
		double[] xs;
		double[] ys;
		// Splits the interleaved x,y array of either geometry type into separate xs and ys.
		if (geometry instanceof PixelGeometry) {
			int[] points = ((PixelGeometry) geometry).points;
			xs = new double[points.length / 2];
			ys = new double[points.length / 2];
			for (int i = 0; i < xs.length; i++) {
				xs[i] = points[2 * i];
				ys[i] = points[2 * i + 1];
			}
		} else {
			double[] points = ((MapGeometry) geometry).points;
			xs = new double[points.length / 2];
			ys = new double[points.length / 2];
			for (int i = 0; i < xs.length; i++) {
				xs[i] = points[2 * i];
				ys[i] = points[2 * i + 1];
			}
		}
		boolean pixel = geometry instanceof PixelGeometry;
		// Pixel bounds are rounded just as convert rounds pixel points, so the exact comparisons
		// below can match. Example: origin x 0, resolution 2, left 5 gives pixel 2.5, which rounds
		// to 3.
		double left = pixel ? Math.round(converter.toPixelX(bounds.getLeft())) : bounds.getLeft();
		double right = pixel ? Math.round(converter.toPixelX(bounds.getRight())) : bounds.getRight();
		double top = pixel ? Math.round(converter.toPixelY(bounds.getTop())) : bounds.getTop();
		double bottom = pixel ? Math.round(converter.toPixelY(bounds.getBottom())) : bounds.getBottom();
		List<Integer> cutEdges = new ArrayList<Integer>();
		int start = 0;
		// Walks the consecutive point pairs within each part, so no edge spans two parts; an edge
		// is recorded by the index of its start point in the whole sequence. Example: pixel bounds
		// 0..10 and the ring (0,0),(10,0),(10,10),(0,10),(0,0) give 0, 1, 2, 3.
		for (int part : geometry.parts) {
			// i + 1 < xs.length stops at the end of the points even if the part counts claim more.
			for (int i = start; i < start + part - 1 && i + 1 < xs.length; i++) {
				boolean onVertical = (xs[i] == left && xs[i + 1] == left) || (xs[i] == right && xs[i + 1] == right);
				boolean onHorizontal = (ys[i] == top && ys[i + 1] == top) || (ys[i] == bottom && ys[i + 1] == bottom);
				if (onVertical || onHorizontal) {
					cutEdges.add(i);
				}
			}
			start += part;
		}
		int[] result = new int[cutEdges.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = cutEdges.get(i);
		}
		return result;
	}
}
