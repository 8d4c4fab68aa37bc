package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): natflexical level.
 */
public final class NATFLexicalLevel extends com.torrerio.data.Enum {

    private NATFLexicalLevel(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
