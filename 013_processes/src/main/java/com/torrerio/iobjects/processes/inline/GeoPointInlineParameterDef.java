/*
 * Describes the members a GeoPoint exposes as an inline parameter: the inherited geometry members
 * plus X and Y, each a Double read through the named getter. getType ties the definition to
 * GeoPoint.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.GeoPoint;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

/**
 * GeoPoint
 */
public class GeoPointInlineParameterDef extends AbstractGeometryInlineParameterDef<GeoPoint> {

    @Override protected void initMembers() {
        // Called first, so the inherited members come before X and Y in the list.
        super.initMembers();

        InlineParameterMember xMember = new MethodInlineParameterMember("X", Double.class,"getX");
        xMember.setTitle("X");
        members.add(xMember);
        InlineParameterMember yMember = new MethodInlineParameterMember("Y", Double.class,"getY");
        yMember.setTitle("Y");
        members.add(yMember);
    }

    @Override public Class<GeoPoint> getType() {
        return GeoPoint.class;
    }

}
