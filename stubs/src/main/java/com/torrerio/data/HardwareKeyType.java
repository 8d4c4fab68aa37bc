package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the dongle kind (deprecated licence API).
 */
public final class HardwareKeyType extends Enum {

    private HardwareKeyType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final HardwareKeyType INVALIDTYPE = new HardwareKeyType(0, 0);
}
