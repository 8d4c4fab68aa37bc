package com.torrerio.data.processing;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the storage of a map cache.
 */
public final class StorageType extends Enum {

    private StorageType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final StorageType Original = new StorageType(0, 0);
    public static final StorageType Compact = new StorageType(1, 1);
    public static final StorageType MongoDB = new StorageType(2, 2);
    public static final StorageType GPKG = new StorageType(3, 3);
    public static final StorageType HBase = new StorageType(4, 4);
    public static final StorageType Single = new StorageType(5, 5);
}
