package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of GeoParametricSurfaceMesh. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class GeoParametricSurfaceMeshNative {

    private GeoParametricSurfaceMeshNative() {
    }

    public static native long jni_New1();

    public static native void jni_Clone(long p0, long p1);

    public static native void jni_Delete(long p0);

    public static native double[] jni_GetURange(long p0);

    public static native void jni_SetURange(long p0, double[] p1);

    public static native double[] jni_GetVRange(long p0);

    public static native void jni_SetVRange(long p0, double[] p1);

    public static native double jni_GetUStep(long p0);

    public static native void jni_SetUStep(long p0, double p1);

    public static native double jni_GetVStep(long p0);

    public static native void jni_SetVStep(long p0, double p1);

    public static native String jni_GetMathExpression(long p0);

    public static native void jni_SetMathExpression(long p0, String p1);

    public static native boolean jni_GetHasW(long p0);

    public static native void jni_SetHasW(long p0, boolean p1);

    public static native double[] jni_GetCenter(long p0);

    public static native String[] jni_GetConstantTable(long p0);

    public static native void jni_SetConstantTable(long p0, String[] p1, double[] p2);
}
