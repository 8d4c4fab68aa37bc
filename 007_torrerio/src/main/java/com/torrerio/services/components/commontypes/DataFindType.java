/*
 * Selects whether data is located by index or by path.
 */
package com.torrerio.services.components.commontypes;

public enum DataFindType {
    FINDBYINDEX,
    FINDBYPATH;
}
