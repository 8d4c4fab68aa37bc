package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): attflexical level.
 */
public final class ATTFLexicalLevel extends com.torrerio.data.Enum {

    private ATTFLexicalLevel(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
