package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): symbol line library.
 */
public class SymbolLineLibrary {

    public com.torrerio.data.Symbol findSymbol(int arg0) {
        return null;
    }
}
