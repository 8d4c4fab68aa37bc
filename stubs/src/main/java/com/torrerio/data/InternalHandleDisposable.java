package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a handle wrapper that knows
 * whether it owns (and may dispose) its native object.
 */
public abstract class InternalHandleDisposable extends InternalHandle {

    private boolean isDisposable = true;

    public abstract void dispose();

    protected void setHandle(long handle, boolean isDisposable) {
        setHandle(handle);
        this.isDisposable = isDisposable;
    }

    protected boolean getIsDisposable() {
        return isDisposable;
    }

    protected void setIsDisposable(boolean isDisposable) {
        this.isDisposable = isDisposable;
    }

    /**
     * Keeps the object reachable until the native call that used its handle has returned.
     */
    public void makeSureNativeObjectLive() {
        java.lang.ref.Reference.reachabilityFence(this);
    }

    public static void makeSureNativeObjectLive(Object obj) {
        java.lang.ref.Reference.reachabilityFence(obj);
    }
}
