/*
 * Two constants naming which coordinate axis comes first, north or east.
 */
package com.torrerio.services.components.commontypes;

public enum AxisOrder {
    NORTH_EAST,
    EAST_NORTH;
}
