package com.torrerio.data;

import javax.imageio.ImageIO;

import java.io.IOException;

import java.io.File;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the data of a texture.
 */
public class TextureData extends InternalHandleDisposable {

    private String name = "";
    private boolean external;
    private BufferedImage data;

    public TextureData() {
    }

    public TextureData(boolean external) {
        this.external = external;
    }

    TextureData(long handle) {
        setHandle(handle, true);
    }

    public TextureData(String path) {
        fromFile(path);
    }

    /** Reads the image file; false when it cannot be read. */
    public boolean fromFile(String path) {
        try {
            data = ImageIO.read(new File(path));
        } catch (IOException e) {
            data = null;
        }
        return data != null;
    }

    public BufferedImage getData() {
        return data;
    }

    public void setData(BufferedImage data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
