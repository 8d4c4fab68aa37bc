/*
 * Two constants, DEFAULT and NEARESTNEIGHBOR, with no behavior attached here.
 */
package com.torrerio.services.components.commontypes;

public enum ImageInterpolationMode {
    DEFAULT,
    NEARESTNEIGHBOR;
}
