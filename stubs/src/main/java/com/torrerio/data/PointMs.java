package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): point ms.
 */
public class PointMs {

    public int getCount() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public PointM getItem(int index) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void add(com.torrerio.data.PointM arg0) {
    }
}
