package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): receives the progress of a
 * mosaic dataset operation.
 */
public interface MosaicSteppedListener {
    void mosaicStepped(MosaicSteppedEvent event);
}
