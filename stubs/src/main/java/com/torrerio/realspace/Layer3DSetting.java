package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dsetting.
 */
public class Layer3DSetting {
    private Object type;

    public Object getType() {
        return type;
    }
}
