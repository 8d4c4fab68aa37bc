package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of a dataset.
 */
public final class DatasetType extends Enum {

    private DatasetType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final DatasetType TABULAR = new DatasetType(0, 0);
    public static final DatasetType POINT = new DatasetType(1, 1);
    public static final DatasetType LINE = new DatasetType(3, 3);
    public static final DatasetType NETWORK = new DatasetType(4, 4);
    public static final DatasetType REGION = new DatasetType(5, 5);
    public static final DatasetType TEXT = new DatasetType(7, 7);
    public static final DatasetType IMAGE = new DatasetType(81, 81);
    public static final DatasetType GRID = new DatasetType(83, 83);
    public static final DatasetType WMS = new DatasetType(86, 86);
    public static final DatasetType WCS = new DatasetType(87, 87);
    public static final DatasetType TOPOLOGY = new DatasetType(154, 154);
    public static final DatasetType LINKTABLE = new DatasetType(153, 153);
    public static final DatasetType INTERNAL = new DatasetType(151, 151);
    public static final DatasetType UNKNOWN = new DatasetType(-1, -1);
}
