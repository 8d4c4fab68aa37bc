package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): resources.
 */
public class Resources {
    private com.torrerio.data.SymbolMarkerLibrary markerLibrary;

    public com.torrerio.data.SymbolMarkerLibrary getMarkerLibrary() {
        return markerLibrary;
    }
    private com.torrerio.data.SymbolLineLibrary lineLibrary;

    public com.torrerio.data.SymbolLineLibrary getLineLibrary() {
        return lineLibrary;
    }
    private com.torrerio.data.SymbolFillLibrary fillLibrary;

    public com.torrerio.data.SymbolFillLibrary getFillLibrary() {
        return fillLibrary;
    }
}
