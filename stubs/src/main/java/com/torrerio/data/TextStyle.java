package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the style of a text.
 */
public class TextStyle extends InternalHandleDisposable {

    TextStyle(long handle) {
        setHandle(handle, true);
    }

    public TextStyle() {
    }

    static TextStyle createInstance(long handle) {
        return new TextStyle(handle);
    }

    void initialize() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public TextStyle clone() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    /**
     * setFontName and setFontHeight throw here with no engine, so getFontName stays null and
     * getFontHeight stays 0.0. The other setters only store a field that the matching getter
     * returns, with nothing passed on to the native engine.
     */
    public void setFontName(String fontName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setFontHeight(double fontHeight) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private java.awt.Color backColor;

    public void setBackColor(java.awt.Color backColor) {
        this.backColor = backColor;
    }
    private boolean backOpaque;

    public void setBackOpaque(boolean backOpaque) {
        this.backOpaque = backOpaque;
    }
    private boolean bold;

    public void setBold(boolean bold) {
        this.bold = bold;
    }
    private double fontScale;

    public void setFontScale(double fontScale) {
        this.fontScale = fontScale;
    }
    private double fontWidth;

    public void setFontWidth(double fontWidth) {
        this.fontWidth = fontWidth;
    }
    private java.awt.Color foreColor;

    public void setForeColor(java.awt.Color foreColor) {
        this.foreColor = foreColor;
    }
    private boolean italic;

    public void setItalic(boolean italic) {
        this.italic = italic;
    }
    private double italicAngle;

    public void setItalicAngle(double italicAngle) {
        this.italicAngle = italicAngle;
    }
    private int opaqueRate;

    public void setOpaqueRate(int opaqueRate) {
        this.opaqueRate = opaqueRate;
    }
    private boolean outline;

    public void setOutline(boolean outline) {
        this.outline = outline;
    }
    private int outlineWidth;

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }
    private int borderSpacingWidth;

    public void setBorderSpacingWidth(int borderSpacingWidth) {
        this.borderSpacingWidth = borderSpacingWidth;
    }
    private double rotation;

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }
    private boolean shadow;

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
    private boolean sizeFixed;

    public void setSizeFixed(boolean sizeFixed) {
        this.sizeFixed = sizeFixed;
    }
    private boolean strikeout;

    public void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }
    private boolean underline;

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }
    private int weight;

    public void setWeight(int weight) {
        this.weight = weight;
    }
    private com.torrerio.data.TextAlignment alignment;

    public com.torrerio.data.TextAlignment getAlignment() {
        return alignment;
    }
    private com.torrerio.data.StringAlignment stringAlignment;

    public com.torrerio.data.StringAlignment getStringAlignment() {
        return stringAlignment;
    }

    public java.awt.Color getBackColor() {
        return backColor;
    }

    public boolean getBold() {
        return bold;
    }

    public java.awt.Color getForeColor() {
        return foreColor;
    }

    public boolean isSizeFixed() {
        return sizeFixed;
    }

    public double getFontScale() {
        return fontScale;
    }
    private double fontHeight;

    public double getFontHeight() {
        return fontHeight;
    }
    private String fontName;

    public String getFontName() {
        return fontName;
    }

    public double getFontWidth() {
        return fontWidth;
    }

    public boolean getItalic() {
        return italic;
    }

    public boolean getOutline() {
        return outline;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    public int getBorderSpacingWidth() {
        return borderSpacingWidth;
    }

    public double getRotation() {
        return rotation;
    }

    public boolean getShadow() {
        return shadow;
    }

    public boolean getStrikeout() {
        return strikeout;
    }

    public boolean getBackOpaque() {
        return backOpaque;
    }

    public boolean getUnderline() {
        return underline;
    }

    public int getWeight() {
        return weight;
    }

    public int getOpaqueRate() {
        return opaqueRate;
    }

    public void setAlignment(com.torrerio.data.TextAlignment alignment) {
        this.alignment = alignment;
    }

    public void setStringAlignment(com.torrerio.data.StringAlignment stringAlignment) {
        this.stringAlignment = stringAlignment;
    }

    public String toXML() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean fromXML(String xml) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
