package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of MathUtil. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class MathUtilNative {

    private MathUtilNative() {
    }

    public static native double jni_pointSegmentDistance(double p0, double p1, double p2, double p3, double p4, double p5, double p6, double p7, double p8);

    public static native boolean jni_isPointOnSegment(double p0, double p1, double p2, double p3, double p4, double p5, double p6, double p7, double p8);

    public static native boolean jni_isSegmentSegmentIntersect(double p0, double p1, double p2, double p3, double p4, double p5, double p6, double p7, double p8, double p9, double p10, double p11);

    public static native double jni_SegmentSegmentDistance(double p0, double p1, double p2, double p3, double p4, double p5, double p6, double p7, double p8, double p9, double p10, double p11);
}
