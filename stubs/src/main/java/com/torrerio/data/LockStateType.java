package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the lock state of a dataset or datasource.
 */
public final class LockStateType extends Enum {

    private LockStateType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final LockStateType LOCKNONE = new LockStateType(0, 0);
}
