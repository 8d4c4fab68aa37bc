package com.torrerio.services.util;

import com.torrerio.data.IDisposable;

/**
 * UGODisposer类主要是提供给UGO对象释放使用
 * 
 */
public final class UGODisposer {
    private UGODisposer() {
        // class could not be instantiated
    }

    /**
     * 释放传入的可以被释放的对象
     * 
     * @param toDispose
     *            待释放的对象
     */
    public static void dispose(Object... toDispose) {
        // Any type is accepted here, and elements that are not IDisposable are ignored.
        disposeFrom(toDispose, 0);
    }

    /**
     * 释放可以释放的对象
     * 
     * @param toDispose
     *            待释放的对象
     */
    public static void dispose(IDisposable... toDispose) {
        disposeFrom(toDispose, 0);
    }

    /**
     * Disposes every IDisposable from start onward and skips nulls and other objects. If a dispose
     * throws, the finally block still disposes the rest. The exception from the last failing
     * dispose is the one that propagates.
     */
    private static void disposeFrom(Object[] objects, int start) {
        int current = start;
        boolean okFlag = false;
        for (int i = current; i < objects.length; i++) {
            try {
                // Assume the process of disposing just failed.
                okFlag = false;
                if (objects[i] instanceof IDisposable) {
                    ((IDisposable) objects[i]).dispose();
                }
                // Disposing was successful.
                okFlag = true;
            } finally {
                if (!okFlag) {
                    // Dispose the rest of the objects.
                    disposeFrom(objects, i + 1);
                }
            }
        }
    }
}
