/*
 * Declares the static native entry points behind GeoWedge; each one addresses a native wedge by
 * the long handle that jni_New1 or jni_New3 returns, and no Java state is kept here.
 */
package com.torrerio.data;

public class GeoWedgeNative {

	/**
	 * Being private means a class made only of static natives cannot be instantiated.
	 */
	private GeoWedgeNative() {
		// 工具类，不提供构造函数
	}

	public static native long jni_New1();

	/**
	 * The caller packs the position into coordinate as x, y, z, in that order.
	 */
	public static native long jni_New3(double[] coordinate, double bottomLength, double bottomWidth, double ratio,
			double height);

	/**
	 * Copies the wedge at handle into the already allocated wedge at retHandle.
	 */
	public static native long jni_Clone(long handle, long retHandle);

	public static native void jni_Delete(long handle);

	public static native double jni_GetBottomLength(long handle);

	public static native void jni_SetBottomLength(long handle, double value);

	public static native double jni_GetBottomWidth(long handle);

	public static native void jni_SetBottomWidth(long handle, double value);

	public static native double jni_GetTopLength(long handle);

	public static native void jni_SetTopLength(long handle, double value);

	public static native double jni_GetTopWidth(long handle);

	public static native void jni_SetTopWidth(long handle, double value);

	public static native double jni_GetRatio(long handle);

	public static native void jni_SetRatio(long handle, double value);

	public static native double jni_GetHeight(long handle);

	public static native void jni_SetHeight(long handle, double value);

	/**
	 * GeoWedge accepts only a three-element result from this call and maps anything else to null.
	 */
	public static native double[] jni_GetCenter(long handle);

	public static native double jni_GetTopXOffset(long handle);

	public static native void jni_SetTopXOffset(long handle, double value);

	public static native double jni_GetTopYOffset(long handle);

	public static native void jni_SetTopYOffset(long handle, double value);

}
