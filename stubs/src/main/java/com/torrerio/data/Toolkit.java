package com.torrerio.data;

import java.util.List;

import com.torrerio.ProductType;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): engine utilities.
 */
public class Toolkit {

    public static boolean isZero(double value) {
        return isZero(value, -1.0E-10, 1.0E-10);
    }

    /** True when value lies within [min, max]. */
    public static boolean isZero(double value, double min, double max) {
        return value >= min && value <= max;
    }

    /** Whether the datasource keeps its dataset groups in the old layout; only the engine knows. */
    static boolean isOldDatasetGroup(Datasource datasource) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    /** The trial products, as the licence library lists them. */
    public static List<ProductType> getTrialProductTypes() {
        return com.torrerio.License.getTrialLicenses();
    }
}
