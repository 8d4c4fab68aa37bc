/*
 * Static JNI calls for a native 2D point addressed by a long handle. They cover create, delete,
 * clone and clear, and getting or setting X, Y and M.
 */
package com.torrerio.data;

class GeoPointNative {
	/**
	 * The private constructor stops this holder of static calls from being instantiated.
	 */
	private GeoPointNative() {

	}

	public native static long jni_New();

	public native static void jni_Delete(long geoPointID);

	public native static double jni_GetX(long geoPointID);

	public native static double jni_GetY(long geoPointID);

	public native static void jni_SetX(long geoPointID, double x);

	public native static void jni_SetY(long geoPointID, double y);

	public native static long jni_Clone(long geoPointID);

	public native static void jni_Clear(long geoPointID);
	
	public native static double jni_GetM(long geoPointID);
	
	public native static void jni_SetM(long geoPointID, double m);
}
