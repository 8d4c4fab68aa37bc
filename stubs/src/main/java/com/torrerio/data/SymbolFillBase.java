package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the base layer of a 3D fill symbol.
 */
public class SymbolFillBase extends InternalHandleDisposable {

    SymbolFillBase(long handle) {
        setHandle(handle, true);
    }

    public SymbolFillBase() {
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
