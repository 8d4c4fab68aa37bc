package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the base of every engine object
 * that wraps a native handle. No engine library is loaded here, so handles only come from JNI calls,
 * which fail with UnsatisfiedLinkError.
 */
public abstract class InternalHandle {

    /** Message of the stand-in members that would need the engine's native code. */
    static final String NO_ENGINE = "the native GIS engine is not available";

    private long handle = 0;

    public long getHandle() {
        return handle;
    }

    protected void setHandle(long handle) {
        this.handle = handle;
    }

    protected void clearHandle() {
        this.handle = 0;
    }

    protected void checkHandle() {
        checkHandle("");
    }

    /**
     * Throws IllegalStateException once the handle is 0 (disposed or never created).
     */
    protected void checkHandle(String methodName) {
        if (handle == 0) {
            throw new IllegalStateException(
                    InternalResource.loadString(methodName, "Handle_ObjectHasBeenDisposed", "data_resources"));
        }
    }

    public static long getHandle(InternalHandle obj) {
        return obj == null ? 0 : obj.getHandle();
    }
}
