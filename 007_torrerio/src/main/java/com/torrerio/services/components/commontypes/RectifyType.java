/*
 * Two constants; BYVIEWBOUNDS has ordinal 0 and BYCENTERANDMAPSCALE has ordinal 1.
 */
package com.torrerio.services.components.commontypes;

public enum RectifyType {
    BYVIEWBOUNDS,
    BYCENTERANDMAPSCALE;
}
