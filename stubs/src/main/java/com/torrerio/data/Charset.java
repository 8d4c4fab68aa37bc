package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class Charset extends Enum {

    private Charset(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
