/*
 * Static JNI calls that create, clone and delete a native 3D point, and get or set its X, Y, Z and
 * M values. Each call takes the point as a long handle, and the private constructor keeps the
 * class from being instantiated.
 */
package com.torrerio.data;

class GeoPoint3DNative {
	private GeoPoint3DNative() {

	}
	public native static long jni_New();
	public native static void jni_Delete(long geoPoint3DID);
	public native static double jni_GetX(long geoPoint3DID);
	public native static double jni_GetY(long geoPoint3DID);
	public native static double jni_GetZ(long geoPoint3DID);
	public native static void jni_SetX(long geoPoint3DID, double x);
	public native static void jni_SetY(long geoPoint3DID, double y);
	public native static void jni_SetZ(long geoPoint3DID, double z);
	public native static long jni_Clone(long GeoPoint3DID);
	public native static double jni_GetM(long GeoPoint3DID);
	public native static void jni_SetM(long GeoPoint3DID, double m);
}
