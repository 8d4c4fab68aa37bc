package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): how a texture wraps.
 */
public final class TextureWrapMode extends Enum {

    private TextureWrapMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
