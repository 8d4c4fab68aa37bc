/*
 * Declares the static native entry points that GeoMultiCurve calls with its long handle. jni_New
 * and jni_Clone each return a new native handle, which the wrapper registers as owned; jni_Delete
 * releases it.
 */
package com.torrerio.data;

public class GeoMultiCurveNative {

    public static native long jni_New();

	public static native long jni_Clone(long handle);

	public static native int jni_GetNumGeometries(long handle);

	public static native double jni_GetLength(long handle);

	public static native boolean jni_AddGeometry(long handle,long geoHandle);

	public static native boolean jni_RemoveGeometry(long handle,int index);

	public static native long jni_GetGeometry(long handle,int index);

	public static native void jni_Delete(long handle);

	public static native void jni_Clear(long handle);

	public static native void jni_AllGeometries(long handle,long[] arrayRfidClr);

	/**
	 * segmentCount receives convertToLine's pointCountPerSegment unchanged; a returned handle of 0
	 * makes convertToLine return null.
	 */
	public static native long jni_ConvertToLine(long handle,int segmentCount);
	
	
	
	
}
