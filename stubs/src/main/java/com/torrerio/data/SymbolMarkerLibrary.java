package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a library of marker symbols.
 */
public class SymbolMarkerLibrary extends SymbolLibrary {

    SymbolMarkerLibrary(long handle) {
        setHandle(handle, true);
    }
}
