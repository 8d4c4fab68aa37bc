package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of ElevationData. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class ElevationDataNative {

    private ElevationDataNative() {
    }

    public static native long jni_GetRawPointerHandle(long p0);

    public static native long jni_New(int p0);

    public static native String jni_GetSRTM90mFile(long p0);
}
