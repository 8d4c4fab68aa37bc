package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of GeoBendingCylinder. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class GeoBendingCylinderNative {

    private GeoBendingCylinderNative() {
    }

    public static native long jni_New1();

    public static native void jni_Clone(long p0, long p1);

    public static native long jni_New3(double[] p0, double p1, double p2, double p3);

    public static native void jni_Delete(long p0);

    public static native double jni_GetRadius(long p0);

    public static native void jni_SetRadius(long p0, double p1);

    public static native double jni_GetAngle(long p0);

    public static native void jni_SetAngle(long p0, double p1);

    public static native double jni_GetLength(long p0);

    public static native void jni_SetLength(long p0, double p1);

    public static native double[] jni_GetCenter(long p0);
}
