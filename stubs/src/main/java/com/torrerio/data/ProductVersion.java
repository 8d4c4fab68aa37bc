package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine version (deprecated licence API).
 */
public final class ProductVersion extends Enum {

    private ProductVersion(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final ProductVersion V600 = new ProductVersion(600, 600);
}
