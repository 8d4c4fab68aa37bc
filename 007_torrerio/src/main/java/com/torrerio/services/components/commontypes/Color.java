/*
 * Mutable, serializable RGBA colour with public components. Constructors accept separate
 * components or packed 0xRRGGBB and 0xAARRGGBB integers. getRGB packs the components back, and
 * decode parses text through Integer.decode. Components are not range-checked; only getRGB masks
 * them to 8 bits.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 颜色，RGB 分量加透明度，取值 0-255，alpha 默认 255（不透明）。
 */
public class Color implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final Color WHITE = new Color(255, 255, 255);

    public int red;

    public int green;

    public int blue;

    /**
     * Set here, so every constructor that omits alpha yields an opaque colour; Color() gives
     * opaque black.
     */
    public int alpha = 255;

    public Color() {
    }

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public Color(int red, int green, int blue, int alpha) {
        this(red, green, blue);
        this.alpha = alpha;
    }

    /**
     * 由 0xRRGGBB 形式的整数构造，不透明。
     */
    public Color(int rgb) {
        // 0x336699 gives red 0x33 (51), green 0x66 (102) and blue 0x99 (153); bits above 24 are
        // ignored here.
        this((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    /**
     * 由 0xAARRGGBB 形式的整数构造；hasAlpha 为 false 时不透明。
     */
    public Color(int rgba, boolean hasAlpha) {
        this(rgba);
        // Masking after the shift undoes sign extension: 0x80FF0000 gives alpha 128 and red 255.
        this.alpha = hasAlpha ? (rgba >> 24) & 0xFF : 255;
    }

    public Color(Color color) {
        this(color.red, color.green, color.blue, color.alpha);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * 返回 0xAARRGGBB 形式的整数。
     */
    public int getRGB() {
        // Out-of-range components wrap, so red 256 contributes 0. An alpha of 128 or more sets the
        // sign bit and makes the result negative.
        return ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }

    /**
     * 解析 "#RRGGBB"、"0xRRGGBB" 或十进制形式的颜色串，不透明。
     */
    public static Color decode(String nm) {
        // Drops any alpha byte, and a leading 0 means octal. Values above 0x7FFFFFFF, such as
        // "#80FF0000", throw NumberFormatException.
        return new Color(Integer.decode(nm));
    }

    @Override
    public Color clone() {
        // Builds the copy through the copy constructor instead of calling Object.clone.
        return new Color(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Color)) {
            return false;
        }
        Color rhs = (Color) obj;
        return new EqualsBuilder().append(this.red, rhs.red).append(this.green, rhs.green).append(this.blue, rhs.blue)
                .append(this.alpha, rhs.alpha).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1153, 1155).append(this.red).append(this.green).append(this.blue)
                .append(this.alpha).toHashCode();
    }

    @Override
    public String toString() {
        return "Color[red=" + red + ",green=" + green + ",blue=" + blue + ",alpha=" + alpha + "]";
    }
}
