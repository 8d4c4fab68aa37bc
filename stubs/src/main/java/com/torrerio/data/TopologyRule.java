package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class TopologyRule extends Enum {

    private TopologyRule(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final TopologyRule LINE_BE_COVERED_BY_LINE_CLASS = new TopologyRule(0, 0);
    public static final TopologyRule LINE_COVERED_BY_REGION_BOUNDARY = new TopologyRule(1, 1);
    public static final TopologyRule LINE_END_POINT_COVERED_BY_POINT = new TopologyRule(2, 2);
    public static final TopologyRule LINE_EXIST_INTERSECT_VERTEX = new TopologyRule(3, 3);
    public static final TopologyRule LINE_NO_ACUTE_ANGLE = new TopologyRule(4, 4);
    public static final TopologyRule LINE_NO_DANGLES = new TopologyRule(5, 5);
    public static final TopologyRule LINE_NO_EXTENDED_DANGLES = new TopologyRule(6, 6);
    public static final TopologyRule LINE_NO_INTERSECTION = new TopologyRule(7, 7);
    public static final TopologyRule LINE_NO_INTERSECTION_WITH = new TopologyRule(8, 8);
    public static final TopologyRule LINE_NO_INTERSECTION_WITH_REGION = new TopologyRule(9, 9);
    public static final TopologyRule LINE_NO_INTERSECT_OR_INTERIOR_TOUCH = new TopologyRule(10, 10);
    public static final TopologyRule LINE_NO_OVERLAP = new TopologyRule(11, 11);
    public static final TopologyRule LINE_NO_OVERLAP_WITH = new TopologyRule(12, 12);
    public static final TopologyRule LINE_NO_PSEUDO_NODES = new TopologyRule(13, 13);
    public static final TopologyRule LINE_NO_SELF_INTERSECT = new TopologyRule(14, 14);
    public static final TopologyRule LINE_NO_SELF_OVERLAP = new TopologyRule(15, 15);
    public static final TopologyRule LINE_NO_SHARP_ANGLE = new TopologyRule(16, 16);
    public static final TopologyRule LINE_NO_SMALL_DANGLES = new TopologyRule(17, 17);
    public static final TopologyRule NO_MULTIPART = new TopologyRule(18, 18);
    public static final TopologyRule NO_REDUNDANT_VERTEX = new TopologyRule(19, 19);
    public static final TopologyRule POINT_BECOVERED_BY_LINE_END_POINT = new TopologyRule(20, 20);
    public static final TopologyRule POINT_CONTAINED_BY_REGION = new TopologyRule(21, 21);
    public static final TopologyRule POINT_COVERED_BY_LINE = new TopologyRule(22, 22);
    public static final TopologyRule POINT_COVERED_BY_REGION_BOUNDARY = new TopologyRule(23, 23);
    public static final TopologyRule POINT_NO_CONTAINED_BY_REGION = new TopologyRule(24, 24);
    public static final TopologyRule POINT_NO_COVERED_BY_REGION = new TopologyRule(25, 25);
    public static final TopologyRule POINT_NO_IDENTICAL = new TopologyRule(26, 26);
    public static final TopologyRule REGION_BOUNDARY_COVERED_BY_LINE = new TopologyRule(27, 27);
    public static final TopologyRule REGION_BOUNDARY_COVERED_BY_REGION_BOUNDARY = new TopologyRule(28, 28);
    public static final TopologyRule REGION_CONTAIN_POINT = new TopologyRule(29, 29);
    public static final TopologyRule REGION_COVERED_BY_REGION = new TopologyRule(30, 30);
    public static final TopologyRule REGION_COVERED_BY_REGION_CLASS = new TopologyRule(31, 31);
    public static final TopologyRule REGION_NO_ACUTE_ANGLE = new TopologyRule(32, 32);
    public static final TopologyRule REGION_NO_GAPS = new TopologyRule(33, 33);
    public static final TopologyRule REGION_NO_OVERLAP = new TopologyRule(34, 34);
    public static final TopologyRule REGION_NO_OVERLAP_ON_BOUNDARY = new TopologyRule(35, 35);
    public static final TopologyRule REGION_NO_OVERLAP_WITH = new TopologyRule(36, 36);
    public static final TopologyRule REGION_NO_SELF_INTERSECTION = new TopologyRule(37, 37);
    public static final TopologyRule VERTEX_DISTANCE_GREATER_THAN_TOLERANCE = new TopologyRule(38, 38);
    public static final TopologyRule VERTEX_MATCH_WITH_EACH_OTHER = new TopologyRule(39, 39);
}
