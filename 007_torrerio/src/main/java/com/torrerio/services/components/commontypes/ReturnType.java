/*
 * Four constants; ordinal() runs from BINARY at 0 to URL at 3.
 */
package com.torrerio.services.components.commontypes;

public enum ReturnType {
    BINARY,
    FILEURI,
    BUFFEREDIMAGE,
    URL;
}
