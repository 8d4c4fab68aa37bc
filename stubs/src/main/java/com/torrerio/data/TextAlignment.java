package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class TextAlignment extends Enum {
    public static final TextAlignment BOTTOMLEFT = new TextAlignment(0, 0);

    private TextAlignment(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
