/*
 * Declares the native entry points GeoBezier3Curve calls, all static. Each takes or returns the
 * native object as a long handle; the control-point accessors exchange data through parallel
 * coordinate arrays. The private constructor prevents instantiation.
 */
package com.torrerio.data;

//此类中的方法是与本地代码的对应

public class GeoBezier3CurveNative {
    private GeoBezier3CurveNative() {

    }

    public native static long jni_New();

    public native static long jni_Clone(long handle);

    public native static long jni_New2(double[] ptsX, double[] ptsY);

    public native static double jni_GetLength(long handle);

    public native static void jni_Delete(long handle);

    /**
     * The caller must allocate the arrays at the size given by jni_GetPartPointCount; ptsM may be
     * null when M values are not used.
     */
    public native static void jni_GetControlPoints(long handle, double[] ptsX, double[] ptsY, double[] ptsM);

    public native static void jni_SetControlPoints(long handle, double[] ptsX, double[] ptsY, double[] ptsM);

    public native static int jni_GetPartPointCount(long handle);

    public native static long jni_ConvertToLine(long handle, int segmentCount);
}
