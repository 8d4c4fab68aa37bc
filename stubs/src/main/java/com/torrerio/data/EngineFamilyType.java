package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the family of a datasource engine.
 */
public final class EngineFamilyType extends Enum {

    private EngineFamilyType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final EngineFamilyType DATABASE = new EngineFamilyType(0, 0);
    public static final EngineFamilyType FILE = new EngineFamilyType(1, 1);
}
