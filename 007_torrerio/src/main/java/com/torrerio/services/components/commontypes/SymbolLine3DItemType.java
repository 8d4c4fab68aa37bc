/*
 * Enum of 3D line symbol item kinds; LINELIB is its only constant.
 */
package com.torrerio.services.components.commontypes;

public enum SymbolLine3DItemType {
    LINELIB;
}
