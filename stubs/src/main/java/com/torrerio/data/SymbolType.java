package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of a symbol.
 */
public final class SymbolType extends Enum {

    private SymbolType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final SymbolType MARKER = new SymbolType(0, 0);
    public static final SymbolType LINE = new SymbolType(1, 1);
    public static final SymbolType FILL = new SymbolType(2, 2);
    public static final SymbolType FILL3D = new SymbolType(5, 5);
}
