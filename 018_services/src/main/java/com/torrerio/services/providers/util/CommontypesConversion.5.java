package com.torrerio.services.providers.util;
import com.torrerio.data.BoundingBox;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoLineEPS;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPointEPS;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoRegionEPS;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeoTextEPS;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.TextPart;
import com.torrerio.services.components.commontypes.BoundingBox3D;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.GeoPoint3D;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryCompound;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PointEPS;
import com.torrerio.services.components.commontypes.PointEPSType;
import com.torrerio.services.components.commontypes.PointParametricType;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public final class CommontypesConversion {
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.util.CommontypesConversion");
	private static final String DEFAULT_VALUE = "10000";

	/**
	 * Returns null for null input. The array length always equals the source count, and a null
	 * source item leaves a null slot.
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
	 * The result carries the compound's id and its parts in source order.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toCompoundGeometry(GeoCompound smComponent) {
		GeometryCompound result = new GeometryCompound();
		result.type = GeometryType.GEOCOMPOUND;
		result.id = smComponent.getID();

		int partCount = smComponent.getPartCount();
		// With no parts, geoParts is left unset rather than set to an empty array.
		if (partCount > 0) {
			result.geoParts = new com.torrerio.services.components.commontypes.Geometry[partCount];
			for (int i = 0; i < partCount; i++) {
				Geometry sgeo = smComponent.getPart(i);
				if (null != sgeo) {
					com.torrerio.services.components.commontypes.Geometry geo = getGeometry(sgeo);
					// A null part leaves a null slot at the same index, so part order matches the
					// source. Nested compounds are converted again through getGeometry.
					result.geoParts[i] = geo;
				}
			}
		}
		return result;
	}

	private static com.torrerio.services.components.commontypes.Geometry toTextGeometry(GeoText smGeoText) {
		GeometryText textGeometry = new GeometryText();
		textGeometry.type = GeometryType.TEXT;
		textGeometry.id = smGeoText.getID();
		int textCount = smGeoText.getPartCount();
		textGeometry.points = new Point2D[textCount];
		textGeometry.texts = new String[textCount];
		textGeometry.rotations = new double[textCount];
		for (int i = 0; i < textCount; i++) {
			TextPart part = smGeoText.getPart(i);
			// A null text part leaves a null point and text and a 0 rotation at that index, so the
			// three arrays stay the same length.
			if (null != part) {
				Point2D point = new Point2D(part.getX(), part.getY());
				textGeometry.points[i] = point;
				textGeometry.texts[i] = part.getText();
				textGeometry.rotations[i] = part.getRotation();
			}
		}

		textGeometry.textStyle = getTextStyle(smGeoText.getTextStyle());
		return textGeometry;
	}

	private static com.torrerio.services.components.commontypes.Geometry toRegionGeometry(GeoRegion smGeoRegion) {
		com.torrerio.services.components.commontypes.Geometry regionGeometry = new com.torrerio.services.components.commontypes.Geometry();
		regionGeometry.type = GeometryType.REGION;
		regionGeometry.id = smGeoRegion.getID();
		// The array is cloned so the result does not share the source's topology array.
		// ArrayUtils.clone passes null through.
		regionGeometry.partTopo = ArrayUtils.clone(smGeoRegion.getPartTopo());

		int partCount = smGeoRegion.getPartCount();
		if (partCount > 0) {
			List<Point2D> pointsList = new ArrayList<Point2D>();
			regionGeometry.parts = new int[partCount];
			for (int i = 0; i < partCount; i++) {
				Point2Ds point2Ds = smGeoRegion.getPart(i);
				if (null != point2Ds) {
					int pointCount = point2Ds.getCount();
					// parts[i] is the source point count of part i, and null items are not
					// subtracted. A null part leaves parts[i] at 0, so the index still lines up
					// with the source part.
					regionGeometry.parts[i] = pointCount;
					for (int j = 0; j < pointCount; j++) {
						com.torrerio.data.Point2D point2d = point2Ds.getItem(j);
						if (null != point2d) {
							pointsList.add(new Point2D(point2d.getX(), point2d.getY()));
						}
					}
				}
			}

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

	private static com.torrerio.services.components.commontypes.Geometry toRegionEPSGeometry(GeoRegionEPS smGeoRegionEPS) {
		PointEPS pointEPS;
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.id = smGeoRegionEPS.getID();
		geometry.type = GeometryType.REGIONEPS;
		int pointEPSCount = smGeoRegionEPS.getCount();

		List<PointEPS> listPointEPS = new ArrayList<PointEPS>();
		// Each part in parts is counted up to and including the point that repeats its first
		// point. Example: A B C A D E D gives parts [4, 3] over seven points. Trailing points with
		// no closing repeat stay in points but add no entry to parts.
		List<PointEPS> parts = new ArrayList<PointEPS>();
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
				// Coordinates are compared with exact equality, so a closing point must match the
				// part's start bit for bit. A NaN coordinate never matches.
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

	private static com.torrerio.services.components.commontypes.Geometry toTextEPSGeometry(GeoTextEPS smGeoTextEPS) {
		GeometryText geoText = new GeometryText();
		geoText.type = GeometryType.TEXTEPS;
		geoText.id = smGeoTextEPS.getID();
		// Only the first point is read, so the text must have at least one point. That point keeps
		// its z, type and name because PointEPS is stored in the Point2D slot.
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
		// The rotation comes from the text style, not from a text part as in toTextGeometry.
		geoText.rotations[0] = smGeoTextEPS.getTextStyle().getRotation();

		return geoText;
	}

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

	private static com.torrerio.services.components.commontypes.Geometry toLineMGeometry(GeoLineM smGeoLineM) {
		Route geoLineM = new Route();
		geoLineM.type = GeometryType.LINEM;
		geoLineM.id = smGeoLineM.getID();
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
							// A NaN measure is sent as 0.0, so a missing measure cannot be told
							// apart from a real zero downstream.
							Double m = point.getM();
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

	private static com.torrerio.services.components.commontypes.Geometry toLineGeometry(GeoLine smGeoLine) {
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.type = GeometryType.LINE;
		geometry.id = smGeoLine.getID();
		int partCount = smGeoLine.getPartCount();
		// With no parts, points and parts are left unset.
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
			// Points are gathered across all parts into one flat array, and parts gives how many
			// belong to each, in order. Example: parts of 3 and 2 points give points[0..2] and
			// points[3..4].
			geometry.points = new Point2D[point2DList.size()];
			geometry.points = point2DList.toArray(geometry.points);
		}
		return geometry;
	}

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
			// The break point is counted in the part it closes.
			partCount++;
			if (p.type.equals(PointEPSType.BreakPoint)) {
				parts.add(partCount);
				partCount = 0;
			}
		}
		// This requires at least one point, because it reads the last element. A trailing run that
		// does not end on a break point becomes its own part. Example: N N Break N N gives parts
		// [3, 2], while N N Break gives [3] with no empty part after it.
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

	private static com.torrerio.services.components.commontypes.Geometry toPointGeometry(GeoPoint smGeoPoint) {
		Point2D p = new Point2D(smGeoPoint.getX(), smGeoPoint.getY());
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.points = new Point2D[] { p };
		geometry.type = GeometryType.POINT;
		geometry.id = smGeoPoint.getID();
		// A single point is one part of one point, so parts is [1].
		geometry.parts = new int[] { 1 };
		return geometry;
	}

	public static PointEPSType fromGeoPointEPSType(com.torrerio.data.PointEPSType geoType) {
		String name = geoType.name();
		for (PointEPSType type : PointEPSType.values()) {
			if (name.equals(type.name())) {
				return type;
			}
		}
		return PointEPSType.None;
	}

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
	 * This is the reverse of fromGeoPointEPSType. Any name with no match falls back to None.
	 */
	public static com.torrerio.data.PointEPSType fromPointEPSType(PointEPSType type) {
		for (com.torrerio.data.PointEPSType type2 : com.torrerio.data.PointEPSType.values()) {
			if (type.name().equals(type2.name())) {
				return type2;
			}
		}
		return com.torrerio.data.PointEPSType.None;
	}

	public static com.torrerio.data.PointParametricType fromPointParametricType(PointParametricType type) {
		for (com.torrerio.data.PointParametricType type2 : com.torrerio.data.PointParametricType.values()) {
			if (type.name().equals(type2.name())) {
				return type2;
			}
		}
		return com.torrerio.data.PointParametricType.None;
	}

	private static com.torrerio.services.components.commontypes.Geometry toPointEPSGeometry(GeoPointEPS smGeoPointEPS) {
		// Only the first point is used, so the geometry must hold at least one point.
		com.torrerio.data.PointEPS pointEPS = smGeoPointEPS.get(0);
		PointEPS p = new PointEPS(pointEPS.getX(), pointEPS.getY(), pointEPS.getZ(),
				fromGeoPointEPSType(pointEPS.getType()), pointEPS.getName());
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.points = new Point2D[] { p };
		geometry.type = GeometryType.POINTEPS;
		geometry.id = smGeoPointEPS.getID();
		// The PointEPS is stored in the Point2D array, so its z, type and name travel with it.
		geometry.parts = new int[] { 1 };
		return geometry;
	}

	private static com.torrerio.services.components.commontypes.Geometry toPoint3DGeometry(com.torrerio.data.GeoPoint3D smGeoPoint3D) {
		GeoPoint3D geoPoint3D = new GeoPoint3D();
		applyGeometry3DProperties(geoPoint3D, smGeoPoint3D);

		// points holds the inner point, while x, y and z below hold the geometry's own
		// coordinates, so the two can differ.
		Point3D innerPoint3D = new Point3D(smGeoPoint3D.getInnerPoint3D().getX(), smGeoPoint3D.getInnerPoint3D()
				.getY(), smGeoPoint3D.getInnerPoint3D().getZ());

		geoPoint3D.points = new Point3D[1];
		geoPoint3D.points[0] = innerPoint3D;
		// A point is one part of one point.
		geoPoint3D.parts = new int[] { 1 };
		geoPoint3D.x = smGeoPoint3D.getX();
		geoPoint3D.y = smGeoPoint3D.getY();
		geoPoint3D.z = smGeoPoint3D.getZ();
		return geoPoint3D;
	}

	private static com.torrerio.services.components.commontypes.Geometry toGeoModelGeometry(com.torrerio.data.GeoModel smGeoModel) {
		GeoModel geoModel = new GeoModel();
		// applyGeometry3DProperties does not set type, so it is set here.
		geoModel.type = GeometryType.GEOMODEL;

		applyGeometry3DProperties(geoModel, smGeoModel);
		geoModel.boundingBox = toBoundingBox3D(smGeoModel.getBoundingBox());
		geoModel.name = smGeoModel.getName();
		return geoModel;
	}

	private static BoundingBox3D toBoundingBox3D(BoundingBox smBBox) {
		BoundingBox3D boundingBox = new BoundingBox3D();
		boundingBox.lower = new Point3D(smBBox.getLower().getX(), smBBox.getLower().getY(), smBBox.getLower().getZ());
		boundingBox.upper = new Point3D(smBBox.getUpper().getX(), smBBox.getUpper().getY(), smBBox.getUpper().getZ());
		return boundingBox;
	}

	private static void applyGeometry3DProperties(Geometry3D geo3D,
			com.torrerio.data.Geometry3D smGeo3D) {
		geo3D.id = smGeo3D.getID();
		geo3D.rotationX = smGeo3D.getRotationX();
		geo3D.rotationY = smGeo3D.getRotationY();
		geo3D.rotationZ = smGeo3D.getRotationZ();
		geo3D.scaleX = smGeo3D.getScaleX();
		geo3D.scaleY = smGeo3D.getScaleY();
		geo3D.scaleZ = smGeo3D.getScaleZ();
		geo3D.position = new Point3D(smGeo3D.getPosition().getX(), smGeo3D.getPosition().getY(), smGeo3D.getPosition()
				.getZ());
	}

}
