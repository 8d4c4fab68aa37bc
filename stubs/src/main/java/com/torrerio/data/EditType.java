package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of an edit kept in the edit history.
 */
public final class EditType extends Enum {

    private EditType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final EditType ADDNEW = new EditType(0, 0);
    public static final EditType MODIFY = new EditType(1, 1);
}
