/*
 * Three constants; reordering them changes ordinal() values seen by callers.
 */
package com.torrerio.services.components.commontypes;

public enum AuthorizeType {
    PUBLIC,
    PRIVATE,
    AUTHENTICATED;
}
