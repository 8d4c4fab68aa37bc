/*
 * Lists two rendering modes, Batch and Normal, with no behavior attached.
 */
package com.torrerio.services.components.commontypes;

public enum  RenderMode {
    Batch, Normal
}
