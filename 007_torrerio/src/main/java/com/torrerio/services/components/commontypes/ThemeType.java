/*
 * Lists the 2D theme kinds, including dot density, graduated symbol, graph and custom themes.
 */
package com.torrerio.services.components.commontypes;

public enum ThemeType {
    DOTDENSITY,
    GRADUATEDSYMBOL,
    GRAPH,
    LABEL,
    RANGE,
    UNIQUE,
    GRIDUNIQUE,
    GRIDRANGE,
    CUSTOM;
}
