package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of DatasetVector. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class DatasetVectorNative {

    private DatasetVectorNative() {
    }

    public static native void jni_AppendWithSmID(long p0, long p1);
}
