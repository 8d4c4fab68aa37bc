/*
 * Kinds of layer source; plain constants with no fields or methods.
 */
package com.torrerio.services.components.commontypes;

public enum LayerType {
    WMS,
    WFS,
    GEOTRELLISIMAGELAYER,
    CUSTOM,
    UGC;
}
