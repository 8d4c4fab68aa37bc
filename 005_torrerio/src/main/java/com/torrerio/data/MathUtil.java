/*
 * Static 3D geometry helpers. Angle conversion and point rotation are done in Java: rotation
 * builds a matrix with Matrix.computeRotateMatrix and multiplies it through Vector3D.
 * Point-to-segment distance, point-on-segment tests, segment intersection and segment-to-segment
 * distance break the segments into their start and end coordinates and pass those as plain doubles
 * to MathUtilNative. The class holds no state.
 */
package com.torrerio.data;

/**
 * @brief 数学计算接口。
 *        该类提供了常用的数学计算方法，如点绕轴旋转、角度弧度转换、点到线段的距离、判断点是否在线段上、判断线段之间是否相交、获取两条线段之间的距离等。
 */
public class MathUtil {

	/**
	 * Multiply degrees by this to get radians. Example: 180 * (π/180) = π.
	 */
	public static final double DEGTORAD = Math.PI / 180;

	public static final double RADTODEG = 180 / Math.PI;

	public static Point3D rotate(Point3D point, double dAangle, Vector3D vecRotateAxis) {

		Matrix matrixTransform = Matrix.computeRotateMatrix(dAangle, vecRotateAxis);
		// A Vector3D input returns whatever multiply returns. Any other point is copied into a
		// Vector3D, and a new Point3D is built from the coordinates that copy holds after the
		// multiply call.
		if (point instanceof Vector3D) {
			return ((Vector3D) point).multiply(matrixTransform);
		} else {
			Vector3D vecTemp = new Vector3D(point);
			vecTemp.multiply(matrixTransform);
			return new Point3D(vecTemp.getX(), vecTemp.getY(), vecTemp.getZ());
		}
	}

	static public double degreeToRadian(double degree) {
		return degree * DEGTORAD;
	}

	static public double radianToDegree(double radians) {
		return radians * RADTODEG;
	}

	/**
	 * Passes the point's x, y, z, then the segment's start x, y, z, then its end x, y, z: nine
	 * doubles in that order.
	 */
	public static double distance(Point3D point, Segment3D segment) {
		return MathUtilNative.jni_pointSegmentDistance(
				point.getX(),
				point.getY(),
				point.getZ(),
				segment.getStartPoint().getX(),
				segment.getStartPoint().getY(),
				segment.getStartPoint().getZ(),
				segment.getEndPoint().getX(),
				segment.getEndPoint().getY(),
				segment.getEndPoint().getZ());
	}

	public static boolean isOnSegment(
			Point3D point,
			Segment3D segment) {

		return MathUtilNative.jni_isPointOnSegment(
				point.getX(),
				point.getY(),
				point.getZ(),
				segment.getStartPoint().getX(),
				segment.getStartPoint().getY(),
				segment.getStartPoint().getZ(),
				segment.getEndPoint().getX(),
				segment.getEndPoint().getY(),
				segment.getEndPoint().getZ());
	}

	/**
	 * @brief 判断两条线段是否相交。
	 * @param[in] segment1 输入线段1。
	 * @param[in] segment2 输入线段2。
	 */
	public static Boolean isIntersect(
			Segment3D segment1,
			Segment3D segment2) {

		// Passes twelve doubles: the start and end coordinates of segment1, followed by those of
		// segment2. The primitive result is boxed into Boolean on return.
		boolean isIntersect = MathUtilNative.jni_isSegmentSegmentIntersect(
				segment1.getStartPoint().getX(),
				segment1.getStartPoint().getY(),
				segment1.getStartPoint().getZ(),
				segment1.getEndPoint().getX(),
				segment1.getEndPoint().getY(),
				segment1.getEndPoint().getZ(),
				segment2.getStartPoint().getX(),
				segment2.getStartPoint().getY(),
				segment2.getStartPoint().getZ(),
				segment2.getEndPoint().getX(),
				segment2.getEndPoint().getY(),
				segment2.getEndPoint().getZ());
		return isIntersect;
	}

	/**
	 * @brief 计算两条线段之间的距离。
	 * @param[in]segment1 输入线段1。
	 * @param[in]segment2 输入线段2。
	 */
	public static double distance(
			Segment3D segment1,
			Segment3D segment2) {
		// Uses the same twelve-double order as isIntersect.
		return MathUtilNative.jni_SegmentSegmentDistance(
				segment1.getStartPoint().getX(),
				segment1.getStartPoint().getY(),
				segment1.getStartPoint().getZ(),
				segment1.getEndPoint().getX(),
				segment1.getEndPoint().getY(),
				segment1.getEndPoint().getZ(),
				segment2.getStartPoint().getX(),
				segment2.getStartPoint().getY(),
				segment2.getStartPoint().getZ(),
				segment2.getEndPoint().getX(),
				segment2.getEndPoint().getY(),
				segment2.getEndPoint().getZ());
	}

	/** 
	* @brief 求两个向量的垂直向量
	* @param[in] v1 第一个向量
	* @param[in] v2 第二个向量
	* @return 两个向量的叉积
	*/
	public static Vector3D perpendicular(Vector3D v1, Vector3D v2) {
		// Delegates to v1.crossProduct(v2). Argument order matters, since swapping the operands of
		// a cross product reverses its direction.
		return v1.crossProduct(v2);
	};

}
