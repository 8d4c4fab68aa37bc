/*
 * Native setters that write a named material parameter as a float, RGBA channels or an x,y pair,
 * and mark a library modified.
 */
package com.torrerio.data;

public class SymbolFill3DSettingNative {

	public static native boolean jni_SetFloat(long handle, String name , float value);
	
	public static native boolean jni_SetColor(long handle, String name , int red , int green , int blue , int alpha);
	
	public static native boolean jni_SetPoint2D(long handle, String name , double[] pt);
	
	public static native void jni_SetModifiedFlag(long handle);
}
