/*
 * Each constant passes the same number as both constructor arguments. The numbers are not
 * sequential, and UNKNOWN uses -1.
 */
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
    public static final DatasetType CAD = new DatasetType(155, 155);
    public static final DatasetType LINE3D = new DatasetType(156, 156);
    public static final DatasetType LINEEPS = new DatasetType(157, 157);
    public static final DatasetType MODEL = new DatasetType(158, 158);
    public static final DatasetType NETWORK3D = new DatasetType(159, 159);
    public static final DatasetType POINT3D = new DatasetType(160, 160);
    public static final DatasetType POINTEPS = new DatasetType(161, 161);
    public static final DatasetType REGION3D = new DatasetType(162, 162);
    public static final DatasetType REGIONEPS = new DatasetType(163, 163);
    public static final DatasetType TEXTEPS = new DatasetType(164, 164);
    public static final DatasetType LINEM = new DatasetType(165, 165);
    public static final DatasetType MULTIPOINT = new DatasetType(166, 166);
    public static final DatasetType PARAMETRICREGION = new DatasetType(167, 167);
    public static final DatasetType VIDEO = new DatasetType(27, 27);
    public static final DatasetType MOSAIC = new DatasetType(168, 168);
}
