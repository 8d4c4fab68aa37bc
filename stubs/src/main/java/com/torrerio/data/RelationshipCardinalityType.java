package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class RelationshipCardinalityType extends Enum {
    public static final RelationshipCardinalityType ManyToMany = new RelationshipCardinalityType(0, 0);

    private RelationshipCardinalityType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
