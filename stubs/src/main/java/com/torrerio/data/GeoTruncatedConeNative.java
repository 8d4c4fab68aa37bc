package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of GeoTruncatedCone. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class GeoTruncatedConeNative {

    private GeoTruncatedConeNative() {
    }

    public static native long jni_New1();

    public static native void jni_Clone(long p0, long p1);

    public static native long jni_New3(double[] p0, double p1, double p2, double p3);

    public static native void jni_Delete(long p0);

    public static native double jni_GetBottomRadius(long p0);

    public static native void jni_SetBottomRadius(long p0, double p1);

    public static native double jni_GetTopRadius(long p0);

    public static native void jni_SetTopRadius(long p0, double p1);

    public static native double jni_GetHeight(long p0);

    public static native void jni_SetHeight(long p0, double p1);

    public static native double jni_GetTopXOffset(long p0);

    public static native void jni_SetTopXOffset(long p0, double p1);

    public static native double jni_GetTopYOffset(long p0);

    public static native void jni_SetTopYOffset(long p0, double p1);

    public static native double[] jni_GetCenter(long p0);
}
