/*
 * Base holder for a symbol: a public, writable ID and a type fixed by the constructor.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 符号
 */
public class SymbolInfo implements Serializable {

    /**
     * 符号id
     */
    public int symbolId;

    /**
     * Private with only a getter, so the type chosen at construction cannot change afterwards.
     */
    private SymbolType symbolType;

    public SymbolInfo(int symbolId, SymbolType symbolType) {
        this.symbolId = symbolId;
        this.symbolType = symbolType;
    }

    public SymbolType getSymbolType() {
        return this.symbolType;
    }
}
