package com.torrerio.services.components.commontypes;

/**
 * Kinds of 2D symbol. The SymbolInfo subclasses here pass one of these to their parent
 * constructor.
 */
public enum SymbolType {
    SYMBOLLINE,
    SYMBOLFILL,
    SYMBOLMARKER,
    SYMBOLPICTURE
}
