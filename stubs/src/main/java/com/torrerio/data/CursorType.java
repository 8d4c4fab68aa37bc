package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of cursor a recordset query opens.
 */
public final class CursorType extends Enum {

    private CursorType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final CursorType DYNAMIC = new CursorType(2, 2);
    public static final CursorType STATIC = new CursorType(3, 3);
}
