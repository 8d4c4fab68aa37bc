package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a projected coordinate system.
 */
public class PrjCoordSys extends InternalHandleDisposable {

    public PrjCoordSys() {
    }

    public boolean fromXML(String xml) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String toXML() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
