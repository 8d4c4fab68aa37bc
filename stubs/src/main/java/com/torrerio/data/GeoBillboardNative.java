package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of GeoBillboard. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class GeoBillboardNative {

    private GeoBillboardNative() {
    }

    public static native long jni_Clone(long p0);

    public static native long jni_New();

    public static native void jni_Delete(long p0);

    public static native double jni_GetWidth(long p0);

    public static native void jni_SetWidth(long p0, double p1);

    public static native double jni_GetHeight(long p0);

    public static native void jni_SetHeight(long p0, double p1);

    public static native int jni_GetQuality(long p0);

    public static native void jni_SetQuality(long p0, int p1);

    public static native int jni_GetCount(long p0);

    public static native int jni_Add(long p0, long p1, String p2);

    public static native boolean jni_Remove(long p0, int p1);

    public static native long jni_Get(long p0, int p1);

    public static native boolean jni_Set(long p0, int p1, long p2);

    public static native String jni_GetTag(long p0, int p1);

    public static native boolean jni_SetTag(long p0, int p1, String p2);
}
