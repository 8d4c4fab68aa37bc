/*
 * Declares the JNI entry points behind ResampleInformation. jni_New returns a handle to a native
 * settings object and jni_Delete frees it. Each remaining pair reads or writes one setting of the
 * object the handle names. The class is package-private, and its private constructor stops
 * instantiation, leaving only static native methods.
 */
package com.torrerio.data;

class ResampleInformationNative {
	private ResampleInformationNative()
	{}
	public static native long jni_New();
	public static native void jni_Delete(long handle);
	
	public static native boolean jni_IsTopoIniProcess(long handle);
	public static native void jni_SetTopoIniProcess(long handle, boolean value);
	
	/**
	 * The resample type travels as a plain int, and callers convert it to and from ResampleType.
	 */
	public static native int jni_GetResampleType(long handle);
	public static native void jni_SetResampleType(long handle, int value);
	
	public static native double jni_GetTolerance(long handle);
	public static native void jni_SetTolerance(long handle, double value);
	
	public static native double jni_GetNodeInterval(long handle);
	public static native void jni_SetNodeInterval(long handle, double value);
	
	public static native double jni_GetAngle(long handle);
	public static native void jni_SetAngle(long handle, double value);
	
	public static native boolean jni_IsSaveTopology(long handle);
	public static native void jni_SetSaveTopology(long handle, boolean value);
	
	public static native boolean jni_IsSaveSmallGeometry(long handle);
	public static native void jni_SetSaveSmallGeometry(long handle, boolean value);
	
	public static native boolean jni_IsShowProgress(long handle);
	public static native void jni_SetShowProgress(long handle, boolean value);
}
