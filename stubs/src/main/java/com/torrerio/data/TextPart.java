package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a part of a text geometry.
 */
public class TextPart extends InternalHandleDisposable {

    private final GeoText text;
    private final int index;

    TextPart(GeoText text, int index) {
        this.text = text;
        this.index = index;
    }

    public String getText() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getX() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getY() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getM() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
