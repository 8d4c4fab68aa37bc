package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the native progress object that reports steps to a listener.
 */
public class SteppedListenerHandle {

    private LasSteppedListener listener;

    /** The native progress object; none exists without the engine. */
    public long getHandle() {
        return 0;
    }

    public void setListener(LasSteppedListener listener) {
        this.listener = listener;
    }
}
