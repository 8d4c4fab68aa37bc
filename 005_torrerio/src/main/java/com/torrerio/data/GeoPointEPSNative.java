/*
 * Static JNI calls on a native parametric point handle: create, delete, clone, clear, and convert
 * to a plain or 3D point handle.
 */
package com.torrerio.data;

class GeoPointEPSNative {
	private GeoPointEPSNative() {
		
	}	
	public native static long jni_New();
	public native static void jni_Delete(long geoPointID);
	
	public native static long jni_Clone(long geoPointID);
	public native static void jni_Clear(long geoPointID);
	public native static long jni_ConvertToPoint(long geoPointID);
	public native static long jni_ConvertToPoint3D(long geoPointID);
	
}
