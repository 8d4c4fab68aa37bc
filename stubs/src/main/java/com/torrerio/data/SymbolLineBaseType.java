package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): symbol line base type.
 */
public final class SymbolLineBaseType extends com.torrerio.data.Enum {

    private SymbolLineBaseType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final SymbolLineBaseType DEFAULT = new SymbolLineBaseType(0, 0);
    public static final SymbolLineBaseType ALIGNMENTCENTER = new SymbolLineBaseType(1, 1);
    public static final SymbolLineBaseType ALIGNMENTUP = new SymbolLineBaseType(2, 2);
    public static final SymbolLineBaseType ALIGNMENTDOWN = new SymbolLineBaseType(3, 3);
}
