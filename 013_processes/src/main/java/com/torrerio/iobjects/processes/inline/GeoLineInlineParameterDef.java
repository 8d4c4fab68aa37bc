/*
 * Describes a GeoLine as an inline parameter: the parent's bounds, inner point and geometry type
 * come first, then a Double length read through getLength and titled from ProcessesProperties.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.GeoLine;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

public class GeoLineInlineParameterDef  extends AbstractGeometryInlineParameterDef<GeoLine>{

    @Override
    public Class<GeoLine> getType() {
        return GeoLine.class;
    }

    @Override
    protected void initMembers() {
        super.initMembers();
        InlineParameterMember length = new MethodInlineParameterMember("length",
                Double.class, "getLength");
        length.setTitle(ProcessesProperties.getString("String_Length"));
        this.members.add(length);
    }
}
