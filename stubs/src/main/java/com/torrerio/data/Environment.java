package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine environment.
 */
public class Environment {

    /**
     * Would load the engine's native library. No engine library is loaded here; the JNI calls
     * that follow fail with UnsatisfiedLinkError.
     */
    public static void LoadWrapJ() {
    }
}
