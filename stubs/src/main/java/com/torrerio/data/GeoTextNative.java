package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of GeoText. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class GeoTextNative {

    private GeoTextNative() {
    }

    public static native long jni_New();

    public static native long jni_Clone(long p0);

    public static native int jni_GetPartCount(long p0);

    public static native long jni_GetTextStyle(long p0);

    public static native void jni_SetTextStyle(long p0, long p1);

    public static native void jni_SetViewBounds(long p0, double p1, double p2, double p3, double p4);

    public static native void jni_GetViewBounds(long p0, double[] p1);

    public static native void jni_SetRectangleTextEnabled(long p0, boolean p1);

    public static native boolean jni_IsRectangleTextEnabled(long p0);

    public static native boolean jni_RemovePart(long p0, int p1);

    public static native boolean jni_MakeAlongLineText(long p0, String p1, long p2, boolean p3, double p4);

    public static native long jni_ConvertToRegion(long p0, int p1);

    public static native void jni_Clear(long p0);

    public static native void jni_Delete(long p0);

    public static native int jni_AddPart(long p0, long p1, double p2, double p3, double p4);

    public static native boolean jni_InsertPart(long p0, int p1, long p2, double p3, double p4, double p5);

    public static native boolean jni_SetPart(long p0, int p1, long p2, double p3, double p4, double p5);
}
