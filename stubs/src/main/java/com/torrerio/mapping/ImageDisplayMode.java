package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): how an image layer shows its bands.
 */
public final class ImageDisplayMode extends com.torrerio.data.Enum {

    private ImageDisplayMode(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final ImageDisplayMode COMPOSITE = new ImageDisplayMode(0, 0);
    public static final ImageDisplayMode STRETCHED = new ImageDisplayMode(1, 1);
}
