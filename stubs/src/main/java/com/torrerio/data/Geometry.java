package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): base of the geometries, each wrapping a native
 * geometry. What needs the engine's geometry code throws UnsupportedOperationException here.
 */
public abstract class Geometry extends InternalHandleDisposable {

    protected GeoStyle m_style;
    protected boolean m_setStyle;
    private boolean hasM;

    public boolean getHasM() {
        return hasM;
    }

    public void setHasM(boolean hasM) {
        this.hasM = hasM;
    }

    public GeoStyle getStyle() {
        return m_style;
    }

    public GeometryType getType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Rectangle2D getBounds() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void offset(double dx, double dy) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setEmpty() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean fromXML(String xml) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /** Wraps a native geometry by its native type, which only the engine can tell. */
    static Geometry createInstance(long handle) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    static Geometry internalCreateInstance(long handle) {
        return createInstance(handle);
    }

    public Point2D getInnerPoint() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private int iD;

    public int getID() {
        return iD;
    }

    public void setID(int id) {
        this.iD = id;
    }
    private com.torrerio.data.GeoStyle style;

    public void setStyle(com.torrerio.data.GeoStyle style) {
        this.style = style;
    }

    public Geometry clone() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isGeometryCAD(com.torrerio.data.Geometry arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
