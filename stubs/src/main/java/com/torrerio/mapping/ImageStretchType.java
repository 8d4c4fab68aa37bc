package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the stretch applied to an image layer.
 */
public final class ImageStretchType extends com.torrerio.data.Enum {

    private ImageStretchType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final ImageStretchType NONE = new ImageStretchType(0, 0);
    public static final ImageStretchType GAUSSIAN = new ImageStretchType(1, 1);
    public static final ImageStretchType PERCENTCLIP = new ImageStretchType(2, 2);
    public static final ImageStretchType MINIMUMMAXIMUM = new ImageStretchType(3, 3);
    public static final ImageStretchType STANDARDDEVIATION = new ImageStretchType(4, 4);
    public static final ImageStretchType CLAHE = new ImageStretchType(5, 5);
}
