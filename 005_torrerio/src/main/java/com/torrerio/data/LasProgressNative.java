/*
 * Static native calls on a native progress object addressed by a long pointer: jni_New creates
 * one, jni_Delete frees it, and the rest read or set its state.
 */
package com.torrerio.data;

class LasProgressNative {
	public native static long jni_New();
	public native static void jni_Delete(long pointer);
	public native static String jni_GetTile(long pointer);
	public native static String jni_GetMessage(long pointer);
	public native static double jni_GetPercent(long pointer);
	public native static boolean jni_GetCancel(long pointer);
	public native static void jni_SetCancel(long pointer, boolean value);
}
