package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a compound geometry.
 */
public class GeoCompound extends Geometry {

    GeoCompound(long handle) {
        setHandle(handle, true);
    }

    /** Reloads the parts of a compound geometry from its native object. */
    static void refresh(GeoCompound geometry) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public Geometry getPart(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getPartCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private int iD;

    public void setID(int id) {
        this.iD = id;
    }
    private com.torrerio.data.GeoStyle style;

    public void setStyle(com.torrerio.data.GeoStyle style) {
        this.style = style;
    }

    public void addPart(com.torrerio.data.Geometry arg0) {
    }

    public int getID() {
        return iD;
    }

    public GeoCompound() {
    }

    public Geometry[] divide(boolean isTopLevel) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
