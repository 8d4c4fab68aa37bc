package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): constraint type.
 */
public final class ConstraintType extends com.torrerio.data.Enum {

    private ConstraintType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final ConstraintType SOFTCONSTRAINT = new ConstraintType(0, 0);
    public static final ConstraintType HARDCONSTRAINT = new ConstraintType(1, 1);
}
