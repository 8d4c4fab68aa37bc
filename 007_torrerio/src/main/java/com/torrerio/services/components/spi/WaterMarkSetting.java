/*
 * A plain serializable bean of watermark settings for map tiles. Every field is read and written
 * through a matching getter and setter with no checks, so unset values are Java's defaults: 0 for
 * the int fields and null for the others.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Color;

import java.io.Serializable;

/**
 * 地图瓦片水印设置：水印图片或水印文字，以及位置、透明度、字体和添加水印的机率。
 */
public class WaterMarkSetting implements Serializable {

    /**
     * Fixed, so settings serialized earlier stay readable after compatible edits to the class.
     */
    private static final long serialVersionUID = 1L;

    private String imageUrl;

    private String txtContent;

    private int random;

    private int xIndex;

    private int yIndex;

    /**
     * Boxed, so null can stand for unset, unlike the int fields, which cannot tell unset from 0.
     */
    private Float imageAlpha;

    private Color fontColor;

    private int fontSize;

    private String fontStyle;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTxtContent() {
        return txtContent;
    }

    public void setTxtContent(String txtContent) {
        this.txtContent = txtContent;
    }

    public int getRandom() {
        return random;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    /**
     * The accessor names keep the lower-case x and y (getxIndex, setyIndex); renaming them changes
     * the property names that reflection-based tools derive.
     */
    public int getxIndex() {
        return xIndex;
    }

    public void setxIndex(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getyIndex() {
        return yIndex;
    }

    public void setyIndex(int yIndex) {
        this.yIndex = yIndex;
    }

    public Float getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(Float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }
}
