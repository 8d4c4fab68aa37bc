package com.torrerio.data;

import java.awt.image.BufferedImage;

import java.awt.Graphics;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): base of the symbols.
 */
public abstract class Symbol extends InternalHandleDisposable {

    private SymbolLibrary library;

    public SymbolLibrary getLibrary() {
        return library;
    }

    void setLibrary(SymbolLibrary library) {
        this.library = library;
    }

    static Symbol cloneSymbol(Symbol symbol) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public SymbolType getType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /**
     * Each draw overload, like getType and cloneSymbol, throws UnsupportedOperationException here
     * instead of drawing the symbol.
     */
    public boolean draw(Graphics graphics, Geometry geometry) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean draw(BufferedImage image, Geometry geometry) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean draw(Graphics graphics, Point2Ds points, GeoStyle geoStyle) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean draw(BufferedImage image, Point2Ds points, GeoStyle geoStyle) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
