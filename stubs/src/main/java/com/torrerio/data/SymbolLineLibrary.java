package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): symbol line library.
 */
public class SymbolLineLibrary {

    public com.torrerio.data.Symbol findSymbol(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
