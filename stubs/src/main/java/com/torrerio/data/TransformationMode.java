package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class TransformationMode extends Enum {
    public static final TransformationMode LINEAR = new TransformationMode(0, 0);
    public static final TransformationMode OFFSET = new TransformationMode(1, 1);
    public static final TransformationMode RECT = new TransformationMode(2, 2);
    public static final TransformationMode SQUARE = new TransformationMode(3, 3);

    private TransformationMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
