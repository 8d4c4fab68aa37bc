package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of Geometry. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class GeometryNative {

    private GeometryNative() {
    }

    public static native void jni_SetStyle(long p0, long p1);
}
