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

    public void setFontName(String fontName) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setFontHeight(double fontHeight) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private java.awt.Color backColor;

    public void setBackColor(java.awt.Color arg0) {
        this.backColor = arg0;
    }
    private boolean backOpaque;

    public void setBackOpaque(boolean arg0) {
        this.backOpaque = arg0;
    }
    private boolean bold;

    public void setBold(boolean arg0) {
        this.bold = arg0;
    }
    private double fontScale;

    public void setFontScale(double arg0) {
        this.fontScale = arg0;
    }
    private double fontWidth;

    public void setFontWidth(double arg0) {
        this.fontWidth = arg0;
    }
    private java.awt.Color foreColor;

    public void setForeColor(java.awt.Color arg0) {
        this.foreColor = arg0;
    }
    private boolean italic;

    public void setItalic(boolean arg0) {
        this.italic = arg0;
    }
    private double italicAngle;

    public void setItalicAngle(double arg0) {
        this.italicAngle = arg0;
    }
    private int opaqueRate;

    public void setOpaqueRate(int arg0) {
        this.opaqueRate = arg0;
    }
    private boolean outline;

    public void setOutline(boolean arg0) {
        this.outline = arg0;
    }
    private int outlineWidth;

    public void setOutlineWidth(int arg0) {
        this.outlineWidth = arg0;
    }
    private int borderSpacingWidth;

    public void setBorderSpacingWidth(int arg0) {
        this.borderSpacingWidth = arg0;
    }
    private double rotation;

    public void setRotation(double arg0) {
        this.rotation = arg0;
    }
    private boolean shadow;

    public void setShadow(boolean arg0) {
        this.shadow = arg0;
    }
    private boolean sizeFixed;

    public void setSizeFixed(boolean arg0) {
        this.sizeFixed = arg0;
    }
    private boolean strikeout;

    public void setStrikeout(boolean arg0) {
        this.strikeout = arg0;
    }
    private boolean underline;

    public void setUnderline(boolean arg0) {
        this.underline = arg0;
    }
    private int weight;

    public void setWeight(int arg0) {
        this.weight = arg0;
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

    public void setAlignment(com.torrerio.data.TextAlignment arg0) {
        this.alignment = arg0;
    }

    public void setStringAlignment(com.torrerio.data.StringAlignment arg0) {
        this.stringAlignment = arg0;
    }

    public String toXML() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean fromXML(String xml) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
