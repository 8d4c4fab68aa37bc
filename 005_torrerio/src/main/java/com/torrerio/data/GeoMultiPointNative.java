/*
 * Declares the native calls GeoMultiPoint uses. Each call takes the multipoint's handle, and
 * points cross the boundary as separate x, y, z and m doubles. jni_New and jni_Clone return new
 * handles that the wrapper owns.
 */
package com.torrerio.data;

public class GeoMultiPointNative {

    protected static native long jni_New();

	protected static native long jni_Clone(long handle);

	protected static native int jni_GetPartCount(long handle);

	/**
	 * The returned value is the new point's index; addPart only caches a copy in its Java list
	 * when this is 0 or more.
	 */
	protected static native int jni_AddPart(long handle,double x,double y,double z,double m);

	protected static native boolean jni_RemovePart(long handle,int index);

	protected static native boolean jni_InsertPart(long handle,int index,double x,double y,double z,double m);

	protected static native boolean jni_SetPart(long handle,int index,double x,double y,double z, double m);

	protected static native void jni_Clear(long handle);

	protected static native void jni_Delete(long handle);

	/**
	 * The four arrays are one-element out-parameters, and getPartFromUGC reads element 0 of each.
	 */
	protected static native void jni_GetPart(long handle,int index,double[] x,double[] y,double[] z,double[] m);
	protected static native boolean jni_GetHasZ(long handle);

	protected static native boolean jni_SetHasZ(long handle,boolean bHasZ);
	
}
