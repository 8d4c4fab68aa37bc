/*
 * Package-private static native bindings behind SymbolFillMarker: creating and deleting a marker
 * record and reading or writing each of its fields. Marker points travel as one int array of
 * alternating x and y coordinates, so its length is twice the point count. The private constructor
 * prevents instances.
 */
package com.torrerio.data;

class SymbolFillMarkerNative {
	private SymbolFillMarkerNative() {

	}

	public static native long jni_New();

	public static native void jni_Delete(long handle);

	public static native int jni_GetWidth(long handle);

	public static native void jni_SetWidth(long handle, int width);

	public static native int jni_GetHeight(long handle);

	public static native void jni_SetHeight(long handle, int height);

	public static native int jni_GetMarkerID(long handle);

	public static native void jni_SetMarkerID(long handle, int markerID);

	public static native double jni_GetMarkerSize(long handle);

	public static native void jni_SetMarkerSize(long handle, double markerSize);

	public static native int jni_GetMarkerAngle(long handle);

	public static native void jni_SetMarkerAngle(long handle, int markerAngle);

	public static native int[] jni_GetMarkerPoints(long handle);

	public static native void jni_SetMarkerPoints(long handle, int[] markerPoints);
}
