/*
 * Kinds a LabelMatrixCell's type field can take: image, symbol, theme.
 */
package com.torrerio.services.components.commontypes;

public enum LabelMatrixCellType {
    IMAGE,
    SYMBOL,
    THEME;
}
