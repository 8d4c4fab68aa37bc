package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the drawing quality of a billboard.
 */
public final class GeoBillboardQuality extends Enum {

    private GeoBillboardQuality(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
