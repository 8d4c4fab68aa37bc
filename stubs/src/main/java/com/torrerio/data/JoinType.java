package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): join type.
 */
public final class JoinType extends com.torrerio.data.Enum {

    private JoinType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final JoinType LEFTJOIN = new JoinType(1, 1);
}
