package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dtype.
 */
public final class Layer3DType extends com.torrerio.data.Enum {

    private Layer3DType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final Layer3DType GROUP3D = new Layer3DType(0, 0);
    public static final Layer3DType IMAGEFILE = new Layer3DType(1, 1);
    public static final Layer3DType VOLUMEFILE = new Layer3DType(2, 2);
    public static final Layer3DType MAP = new Layer3DType(3, 3);
    public static final Layer3DType MODEL = new Layer3DType(4, 4);
    public static final Layer3DType OSGB = new Layer3DType(5, 5);
    public static final Layer3DType KML = new Layer3DType(6, 6);
}
