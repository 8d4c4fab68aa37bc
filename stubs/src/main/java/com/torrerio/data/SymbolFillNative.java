package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of SymbolFill. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class SymbolFillNative {

    private SymbolFillNative() {
    }

    public static native long jni_New();

    public static native long jni_Clone(long p0);

    public static native int jni_GetCount(long p0);

    public static native long jni_Get(long p0, int p1);

    public static native boolean jni_Draw(long p0, long p1, long p2, long p3);

    public static native boolean jni_Draw2(long p0, long p1, double[] p2, double[] p3, long p4, long p5);

    public static native void jni_Delete(long p0);

    public static native boolean jni_SaveTilingImage(long p0, String p1, long p2, int p3, int p4, int p5);

    public static native long jni_Add(long p0, long p1);

    public static native long jni_Insert(long p0, int p1, long p2);

    public static native boolean jni_Remove(long p0, int p1);

    public static native long jni_CreateSolidSymbolFill(int p0);

    public static native boolean jni_IsSolid(long p0);

    public static native int jni_GetSolidColor(long p0);

    public static native void jni_SetSolidColor(long p0, int p1);
}
