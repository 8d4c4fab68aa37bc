package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): coord sys trans runnable.
 */
public class CoordSysTransRunnable {

    /**
     * Called with the points being transformed; the base does nothing.
     */
    public void run(CoordSysTransRunnableArgs args) {
    }
}
