/*
 * Declares static native entry points for a multi-part line geometry addressed by a long handle.
 * Points travel as parallel x, y and z coordinate arrays, and parts are chosen by index. Count
 * queries such as jni_GetPartPointCount let a caller size the arrays passed to jni_GetPart.
 */
package com.torrerio.data;

class GeoLineNative {

	public static native long jni_New();

	public static native void jni_Delete(long geoLine);

	public static native int jni_GetPartCount(long geoLine);

	public static native double jni_GetLength(long geoLine);

	/**
	 * Each part is given as three parallel coordinate arrays, one entry per point.
	 */
	public static native int jni_AddPart(long geoLine, double[] x, double[] y,
			double[] z);

	public static native boolean jni_RemovePart(long geoLine, int indexPart);

	public static native long jni_ConvertToRegion(long geoLine);

	/**
	 * Returns void, so the found point comes back through the caller-supplied point array.
	 */
	public static native void jni_FindPointOnLineByDistance(long geoLine,
			double distance, double[] point);

	public static native int jni_GetPartPointCount(long geoLine, int indexPart);

	public static native void jni_GetPart(long geoLine, int indexPart,
			double[] x, double[] y, double[] z);

	public static native boolean jni_HitTest(long geoLine, double x, double y,
			double tolerance);

	public static native boolean jni_InsertPart(long geoLine, int indexPart,
			double[] x, double[] y, double[] z);

	public static native boolean jni_Reverse(long geoLine);

	public static native boolean jni_SetPart(long geoLine, int indexPart,
			double[] x, double[] y, double[] z);

	public static native long jni_Clone(long geoLine);

	public static native void jni_Clear(long geoLine);

}
