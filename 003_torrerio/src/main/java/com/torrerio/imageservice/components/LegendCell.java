/*
 * A serializable legend entry with a label, the image fields contentType, imageData and url, and a
 * pixel width and height; it has no equals of its own.
 */
package com.torrerio.imageservice.components;

import java.io.Serializable;

/**
 * 图例项：标签及其图片（Base64 编码）
 */
public class LegendCell implements Serializable {
    private static final long serialVersionUID = -4851862927466713203L;

    private String label;
    private String contentType;
    /**
     * imageData is a String, so binary image content has to be encoded as text before it is set.
     */
    private String imageData;
    private String url;
    /**
     * width and height are ints that read 0 until set.
     */
    private int width;
    private int height;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
