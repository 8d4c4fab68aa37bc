package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the undo history of edits to
 * recordsets, kept by the engine.
 */
public class EditHistory {

    private static final String NO_ENGINE = "the native GIS engine is not available";

    public boolean add(EditType type, Recordset recordset, boolean isCurrentOnly) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
