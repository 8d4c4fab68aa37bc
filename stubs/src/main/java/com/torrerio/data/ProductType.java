package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the product a licence is asked for.
 */
public final class ProductType extends Enum {

    private ProductType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final ProductType IOBJECTS_CORE_DEVELOP = new ProductType(0, 0);
}
