package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the type of a field.
 */
public final class FieldType extends Enum {

    private FieldType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
