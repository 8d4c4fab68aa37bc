/*
 * Tells a group of symbols apart from a single symbol node.
 */
package com.torrerio.services.components.commontypes;

public enum SymbolNodeType {
    SYMBOL_GROUP,
    SYMBOL_NODE
}
