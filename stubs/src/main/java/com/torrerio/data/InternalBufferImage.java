package com.torrerio.data;

import java.awt.image.BufferedImage;

import java.awt.Image;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an image held in a native buffer.
 */
public class InternalBufferImage extends InternalHandleDisposable {

    private final BufferedImage image;

    InternalBufferImage(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public Image getMemoryImage() {
        return image;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
