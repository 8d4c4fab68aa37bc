/*
 * Supplies display titles and a display order for topology-check rules. getTitles loads one
 * localized string per rule from the processes_resources bundle and puts it into a new HashMap on
 * every call. Each key is "String_" followed by the constant's name. getSortedItems returns a new
 * array that fixes the order in which rules are listed, grouped as point, line, region and general
 * rules. Both methods name the same 40 constants, so a rule added to one must also be added to the
 * other to keep titles and order in step.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.TopologyRule;
import com.torrerio.iobjects.processes.utils.InternalResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state. Each method builds a new map or array per call, so a caller may change what it
 * receives without affecting later calls.
 */
public class TopologyRuleDescription implements SmEnumDescription<TopologyRule> {
    @Override
    public Class<TopologyRule> getEnumType() {
        return TopologyRule.class;
    }

    /**
     * Performs all 40 bundle lookups on every call with no caching, so a caller that needs the
     * titles repeatedly should keep the returned map rather than call this again.
     */
    @Override
    public Map<TopologyRule, String> getTitles() {
        // A HashMap keeps no insertion order, so the order of the put calls below has no effect on
        // iteration; the display order comes only from getSortedItems.
        Map<TopologyRule, String> result = new HashMap<>();

        // Every key is "String_" plus the constant name, for example REGION_NO_OVERLAP reads
        // "String_REGION_NO_OVERLAP". A new rule's bundle entry must match the constant's spelling
        // exactly, or the lookup will not find it.
        result.put(TopologyRule.REGION_NO_OVERLAP, InternalResource.loadString("String_REGION_NO_OVERLAP", "processes_resources"));
        result.put(TopologyRule.REGION_NO_GAPS, InternalResource.loadString("String_REGION_NO_GAPS", "processes_resources"));
        result.put(TopologyRule.REGION_NO_OVERLAP_WITH, InternalResource.loadString("String_REGION_NO_OVERLAP_WITH", "processes_resources"));
        result.put(TopologyRule.REGION_COVERED_BY_REGION_CLASS, InternalResource.loadString("String_REGION_COVERED_BY_REGION_CLASS", "processes_resources"));
        result.put(TopologyRule.REGION_COVERED_BY_REGION, InternalResource.loadString("String_REGION_COVERED_BY_REGION", "processes_resources"));
        result.put(TopologyRule.REGION_BOUNDARY_COVERED_BY_LINE, InternalResource.loadString("String_REGION_BOUNDARY_COVERED_BY_LINE", "processes_resources"));
        result.put(TopologyRule.REGION_BOUNDARY_COVERED_BY_REGION_BOUNDARY, InternalResource.loadString("String_REGION_BOUNDARY_COVERED_BY_REGION_BOUNDARY", "processes_resources"));
        result.put(TopologyRule.REGION_CONTAIN_POINT, InternalResource.loadString("String_REGION_CONTAIN_POINT", "processes_resources"));
        result.put(TopologyRule.LINE_NO_INTERSECTION, InternalResource.loadString("String_LINE_NO_INTERSECTION", "processes_resources"));
        result.put(TopologyRule.LINE_NO_OVERLAP, InternalResource.loadString("String_LINE_NO_OVERLAP", "processes_resources"));
        result.put(TopologyRule.LINE_NO_DANGLES, InternalResource.loadString("String_LINE_NO_DANGLES", "processes_resources"));
        result.put(TopologyRule.LINE_NO_PSEUDO_NODES, InternalResource.loadString("String_LINE_NO_PSEUDO_NODES", "processes_resources"));
        result.put(TopologyRule.LINE_NO_OVERLAP_WITH, InternalResource.loadString("String_LINE_NO_OVERLAP_WITH", "processes_resources"));
        result.put(TopologyRule.LINE_NO_INTERSECT_OR_INTERIOR_TOUCH, InternalResource.loadString("String_LINE_NO_INTERSECT_OR_INTERIOR_TOUCH", "processes_resources"));
        result.put(TopologyRule.LINE_NO_SELF_OVERLAP, InternalResource.loadString("String_LINE_NO_SELF_OVERLAP", "processes_resources"));
        result.put(TopologyRule.LINE_NO_SELF_INTERSECT, InternalResource.loadString("String_LINE_NO_SELF_INTERSECT", "processes_resources"));
        result.put(TopologyRule.LINE_BE_COVERED_BY_LINE_CLASS, InternalResource.loadString("String_LINE_BE_COVERED_BY_LINE_CLASS", "processes_resources"));
        result.put(TopologyRule.LINE_COVERED_BY_REGION_BOUNDARY, InternalResource.loadString("String_LINE_COVERED_BY_REGION_BOUNDARY", "processes_resources"));
        result.put(TopologyRule.LINE_END_POINT_COVERED_BY_POINT, InternalResource.loadString("String_LINE_END_POINT_COVERED_BY_POINT", "processes_resources"));
        result.put(TopologyRule.POINT_COVERED_BY_LINE, InternalResource.loadString("String_POINT_COVERED_BY_LINE", "processes_resources"));
        result.put(TopologyRule.POINT_COVERED_BY_REGION_BOUNDARY, InternalResource.loadString("String_POINT_COVERED_BY_REGION_BOUNDARY", "processes_resources"));
        result.put(TopologyRule.POINT_CONTAINED_BY_REGION, InternalResource.loadString("String_POINT_CONTAINED_BY_REGION", "processes_resources"));
        result.put(TopologyRule.POINT_BECOVERED_BY_LINE_END_POINT, InternalResource.loadString("String_POINT_BECOVERED_BY_LINE_END_POINT", "processes_resources"));
        // NO_MULTIPART has no geometry prefix in its key and is placed with the general rules in
        // getSortedItems.
        result.put(TopologyRule.NO_MULTIPART, InternalResource.loadString("String_NO_MULTIPART", "processes_resources"));
        result.put(TopologyRule.POINT_NO_IDENTICAL, InternalResource.loadString("String_POINT_NO_IDENTICAL", "processes_resources"));
        result.put(TopologyRule.POINT_NO_CONTAINED_BY_REGION, InternalResource.loadString("String_POINT_NO_CONTAINED_BY_REGION", "processes_resources"));
        result.put(TopologyRule.LINE_NO_INTERSECTION_WITH_REGION, InternalResource.loadString("String_LINE_NO_INTERSECTION_WITH_REGION", "processes_resources"));
        result.put(TopologyRule.REGION_NO_OVERLAP_ON_BOUNDARY, InternalResource.loadString("String_REGION_NO_OVERLAP_ON_BOUNDARY", "processes_resources"));
        result.put(TopologyRule.REGION_NO_SELF_INTERSECTION, InternalResource.loadString("String_REGION_NO_SELF_INTERSECTION", "processes_resources"));
        result.put(TopologyRule.LINE_NO_INTERSECTION_WITH, InternalResource.loadString("String_LINE_NO_INTERSECTION_WITH", "processes_resources"));
        result.put(TopologyRule.VERTEX_DISTANCE_GREATER_THAN_TOLERANCE, InternalResource.loadString("String_VERTEX_DISTANCE_GREATER_THAN_TOLERANCE", "processes_resources"));
        result.put(TopologyRule.LINE_EXIST_INTERSECT_VERTEX, InternalResource.loadString("String_LINE_EXIST_INTERSECT_VERTEX", "processes_resources"));
        result.put(TopologyRule.VERTEX_MATCH_WITH_EACH_OTHER, InternalResource.loadString("String_VERTEX_MATCH_WITH_EACH_OTHER", "processes_resources"));
        result.put(TopologyRule.NO_REDUNDANT_VERTEX, InternalResource.loadString("String_NO_REDUNDANT_VERTEX", "processes_resources"));
        result.put(TopologyRule.LINE_NO_SHARP_ANGLE, InternalResource.loadString("String_LINE_NO_SHARP_ANGLE", "processes_resources"));
        result.put(TopologyRule.LINE_NO_SMALL_DANGLES, InternalResource.loadString("String_LINE_NO_SMALL_DANGLES", "processes_resources"));
        result.put(TopologyRule.LINE_NO_EXTENDED_DANGLES, InternalResource.loadString("String_LINE_NO_EXTENDED_DANGLES", "processes_resources"));
        result.put(TopologyRule.REGION_NO_ACUTE_ANGLE, InternalResource.loadString("String_REGION_NO_ACUTE_ANGLE", "processes_resources"));
        result.put(TopologyRule.POINT_NO_COVERED_BY_REGION, InternalResource.loadString("String_POINT_NO_COVERED_BY_REGION", "processes_resources"));
        result.put(TopologyRule.LINE_NO_ACUTE_ANGLE, InternalResource.loadString("String_LINE_NO_ACUTE_ANGLE", "processes_resources"));

        // The map holds exactly the 40 constants put above; get returns null for any other
        // TopologyRule constant.
        return result;
    }

    /**
     * Returns each of the 40 titled constants exactly once: 6 point rules, then 17 line rules,
     * then 11 region rules, then 6 general rules.
     */
    @Override
    public TopologyRule[] getSortedItems() {

        // The group comments below read point, line, region and general. Group membership follows
        // this list, not the constant's prefix: POINT_NO_COVERED_BY_REGION and LINE_NO_ACUTE_ANGLE
        // sit in the final general block.
        return new TopologyRule[]{
                //点
                TopologyRule.POINT_COVERED_BY_LINE,
                TopologyRule.POINT_COVERED_BY_REGION_BOUNDARY,
                TopologyRule.POINT_CONTAINED_BY_REGION,
                TopologyRule.POINT_BECOVERED_BY_LINE_END_POINT,
                TopologyRule.POINT_NO_IDENTICAL,
                TopologyRule.POINT_NO_CONTAINED_BY_REGION,

                //线
                TopologyRule.LINE_NO_INTERSECTION,
                TopologyRule.LINE_NO_OVERLAP,  TopologyRule.LINE_NO_DANGLES,
                TopologyRule.LINE_NO_PSEUDO_NODES,
                TopologyRule.LINE_NO_OVERLAP_WITH,
                TopologyRule.LINE_NO_INTERSECT_OR_INTERIOR_TOUCH,
                TopologyRule.LINE_NO_SELF_OVERLAP,
                TopologyRule.LINE_NO_SELF_INTERSECT,
                TopologyRule.LINE_BE_COVERED_BY_LINE_CLASS,
                TopologyRule.LINE_COVERED_BY_REGION_BOUNDARY,
                TopologyRule.LINE_END_POINT_COVERED_BY_POINT,
                TopologyRule.LINE_NO_INTERSECTION_WITH_REGION,
                TopologyRule.LINE_NO_INTERSECTION_WITH,
                TopologyRule.LINE_NO_SHARP_ANGLE,
                TopologyRule.LINE_NO_SMALL_DANGLES,
                TopologyRule.LINE_NO_EXTENDED_DANGLES,
                TopologyRule.LINE_EXIST_INTERSECT_VERTEX,

                //面
                TopologyRule.REGION_NO_OVERLAP,
                TopologyRule.REGION_NO_GAPS,
                TopologyRule.REGION_NO_OVERLAP_WITH,
                TopologyRule.REGION_COVERED_BY_REGION_CLASS,
                TopologyRule.REGION_COVERED_BY_REGION,
                TopologyRule.REGION_BOUNDARY_COVERED_BY_LINE,
                TopologyRule.REGION_BOUNDARY_COVERED_BY_REGION_BOUNDARY,
                TopologyRule.REGION_CONTAIN_POINT,
                TopologyRule.REGION_NO_OVERLAP_ON_BOUNDARY,
                TopologyRule.REGION_NO_SELF_INTERSECTION,
                TopologyRule.REGION_NO_ACUTE_ANGLE,

                //通用
                TopologyRule.NO_MULTIPART,
                TopologyRule.NO_REDUNDANT_VERTEX,
                TopologyRule.VERTEX_DISTANCE_GREATER_THAN_TOLERANCE,
                TopologyRule.VERTEX_MATCH_WITH_EACH_OTHER,
                TopologyRule.POINT_NO_COVERED_BY_REGION,
                TopologyRule.LINE_NO_ACUTE_ANGLE };
    }
}
