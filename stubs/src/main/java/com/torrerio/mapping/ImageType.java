package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the image format of a map output.
 */
public final class ImageType extends com.torrerio.data.Enum {

    private ImageType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final ImageType BMP = new ImageType(0, 0);
    public static final ImageType JPG = new ImageType(1, 1);
    public static final ImageType PNG = new ImageType(2, 2);
    public static final ImageType GIF = new ImageType(3, 3);
    public static final ImageType WEBP = new ImageType(4, 4);
    public static final ImageType TIFF = new ImageType(5, 5);
}
