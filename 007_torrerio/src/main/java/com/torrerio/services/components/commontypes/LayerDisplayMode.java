/*
 * Two layer display modes, COMBINE and SINGLE, with no other members.
 */
package com.torrerio.services.components.commontypes;

public enum LayerDisplayMode {
    COMBINE,
    SINGLE;
}
