package com.torrerio;

import java.io.File;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): helpers of the licence-file service.
 */
public class Tools {

    public static String getOsName() {
        return System.getProperty("os.name");
    }

    public static boolean makeDir(File dir) {
        return dir.exists() || dir.mkdirs();
    }

    /**
     * The licence centre's cipher for the clear-licence (c2s) file is not in the repo, so no
     * c2s file can be made here.
     */
    public static String encrypt(String text) {
        throw new UnsupportedOperationException("licence file cipher not available");
    }
}
