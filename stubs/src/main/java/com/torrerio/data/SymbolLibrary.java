package com.torrerio.data;

import java.util.List;

import java.util.ArrayList;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a library of symbols.
 */
public class SymbolLibrary extends InternalHandleDisposable {

    private final List<Symbol> symbols = new ArrayList<Symbol>();

    public int add(Symbol symbol) {
        symbols.add(symbol);
        symbol.setLibrary(this);
        return symbols.size() - 1;
    }

    public void clear() {
        symbols.clear();
    }

    /** The symbol with that id; null when there is none. Ids are the native side's. */
    public Symbol findSymbol(int id) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean toFile(String fileName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
