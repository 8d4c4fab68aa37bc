/*
 * Value and UGC value are equal for each constant, from 0 to 12 in declaration order.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the type of a field.
 */
public final class FieldType extends Enum {

    private FieldType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final FieldType BOOLEAN = new FieldType(0, 0);
    public static final FieldType DATETIME = new FieldType(1, 1);
    public static final FieldType DOUBLE = new FieldType(2, 2);
    public static final FieldType INT16 = new FieldType(3, 3);
    public static final FieldType INT32 = new FieldType(4, 4);
    public static final FieldType INT64 = new FieldType(5, 5);
    public static final FieldType LONGBINARY = new FieldType(6, 6);
    public static final FieldType SINGLE = new FieldType(7, 7);
    public static final FieldType TEXT = new FieldType(8, 8);
    public static final FieldType WTEXT = new FieldType(9, 9);
    public static final FieldType BYTE = new FieldType(10, 10);
    public static final FieldType CHAR = new FieldType(11, 11);
    public static final FieldType JSONB = new FieldType(12, 12);
}
