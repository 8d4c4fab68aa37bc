package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a part of a text geometry.
 */
public class TextPart extends InternalHandleDisposable {

    private final GeoText text;
    private final int index;

    TextPart(GeoText text, int index) {
        this.text = text;
        this.index = index;
    }

    /**
     * With no native engine these getters throw, and the text given to setText is only kept in a
     * field that nothing reads back; of the values set here, only rotation round-trips through
     * getRotation.
     */
    public String getText() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getX() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getY() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getM() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
    private Object anchorPoint;

    public void setAnchorPoint(Object anchorPoint) {
        this.anchorPoint = anchorPoint;
    }
    private String partText;

    public void setText(String partText) {
        this.partText = partText;
    }
    private double rotation;

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public double getRotation() {
        return rotation;
    }

    public TextPart() {
        this(null, 0);
    }

    public TextPart(String text, Point2D anchorPoint) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public TextPart clone() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
