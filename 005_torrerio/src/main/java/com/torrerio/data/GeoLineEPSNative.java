/*
 * Declares static native entry points for a parametric line geometry held as a native object and
 * addressed by a long handle, covering creation, deletion, cloning, length, and conversion to a
 * plain or 3D line handle.
 */
package com.torrerio.data;

class GeoLineEPSNative {

	private GeoLineEPSNative() {
	}

	public static native long jni_New();

	public static native void jni_Delete(long geoLine);

	public static native double jni_GetLength(long geoLine);

	public static native long jni_Clone(long geoLine);

	public static native long jni_ConvertToLine(long geoLineEPS);

	public static native long jni_ConvertToLine3D(long geoLineEPS);
}
