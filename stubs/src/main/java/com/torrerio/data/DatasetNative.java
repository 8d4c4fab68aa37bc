package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of Dataset. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class DatasetNative {

    private DatasetNative() {
    }

    public static native long jni_GetRawPointerHandle(long p0);

    public static native int jni_GetType(long p0);
}
