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

    public static void setMaxStdIO(int arg0) {
    }

    /** The folder of the engine's libraries; empty, as no engine is installed. */
    public static String getUGOBasePath() {
        return "";
    }

    /** The datasource engines the engine has loaded: none, as no engine is installed. */
    public static EngineInfo[] getCurrentLoadedEngineInfos() {
        return new EngineInfo[0];
    }

    /** Loads a datasource engine; none can be loaded without the native engine. */
    public static boolean LoadEngine(EngineType type) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    private static boolean mapInflated;

    public static void setMapInflated(boolean inflated) {
        mapInflated = inflated;
    }
}
