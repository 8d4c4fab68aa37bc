package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of a projection.
 */
public final class ProjectionType extends Enum {

    private ProjectionType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final ProjectionType PRJ_ALBERS = new ProjectionType(0, 0);

    public static ProjectionType newInstance(int value) {
        return new ProjectionType(value, value);
    }
}
