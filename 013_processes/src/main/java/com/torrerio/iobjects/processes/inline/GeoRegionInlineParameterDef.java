/*
 * Describes the members a GeoRegion exposes as an inline parameter: the inherited geometry
 * members, followed by area and perimeter. Both are Double values read through getArea and
 * getPerimeter.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.GeoRegion;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

/**
 * 面对象的定义
 */
public class GeoRegionInlineParameterDef extends AbstractGeometryInlineParameterDef<GeoRegion> {

    @Override protected void initMembers() {
        // Runs before the region members are added, so the inherited geometry members stay at the
        // front of the list.
        super.initMembers();

        InlineParameterMember areaMember = new MethodInlineParameterMember("area", Double.class,"getArea");
        // Titles are looked up by key in ProcessesProperties rather than fixed in code.
        areaMember.setTitle(ProcessesProperties.getString("String_Area"));
        members.add(areaMember);
        InlineParameterMember perimeterMember = new MethodInlineParameterMember("perimeter", Double.class,"getPerimeter");
        perimeterMember.setTitle(ProcessesProperties.getString("String_Perimeter"));
        members.add(perimeterMember);
    }

    @Override public Class<GeoRegion> getType() {
        return GeoRegion.class;
    }

}
