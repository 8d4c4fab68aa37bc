/*
 * Declares the native entry points behind GeoModel3DEx; each takes the object's native handle as a
 * long.
 */
package com.torrerio.data;

/**
 * The private constructor means only the static methods are used.
 */
class GeoModel3DExNative {
	private GeoModel3DExNative() {

	}

	/**
	 * 创建GeoModel3DEx对象
	 * @return GeoModel3DEx对象指针
	 */
	public native static long jni_New();

	/**
	 * 删除GeoModel3DEx对象
	 * @param handle GeoModel3DEx对象指针
	 */
	public native static void jni_Delete(long handle);

	/**
	 * 深度复制GeoModel3DEx
	 * @param handle 原始GeoModel3DEx对象的指针
	 * @return 复制的GeoModel3DEx对象的指针
	 */
	public native static long jni_Clone(long handle);


	/**
	 * These getters and setters read or write one property of the native object named by the
	 * handle.
	 */
	public native static boolean jni_IsLonLat(long handle);

	public native static void jni_SetIsLonLat(long handle, boolean value);


	public native static double jni_GetVolume(long handle);


	public native static double jni_GetArea(long handle);

	public native static double jni_GetMinZ(long handle);

	public native static double jni_GetMaxZ(long handle);

	public native static long jni_ConvertToRegion(long handle);

	/**
	 * Returns a handle to a new native GeoModel3D, or zero when conversion fails.
	 */
	public native static long jni_ConvertToGeoModel3D(long handle, boolean isLonLat);

	/**
	 * The getter returns a mesh handle and the setter takes one.
	 */
	public native static long jni_GetMultiMesh(long handle);
	public native static void jni_SetMultiMesh(long handle, long multiMesh);

}
