/*
 * Lists the properties shown for a geometry inline parameter: its bounds, its inner point read
 * through getInnerPoint and its geometry type, each titled from ProcessesProperties. Subclasses
 * such as the line definition call this first and then append members of their own, so these three
 * lead the member list.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.AbstractInlineParameterDef;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

/**
 * Each concrete geometry subclass supplies getType, as the line definition does.
 */
public abstract class  AbstractGeometryInlineParameterDef<T extends Geometry> extends AbstractInlineParameterDef<T>{
    @Override
    protected void initMembers() {
        InlineParameterMember bounds = new MethodInlineParameterMember(
                "bounds", Rectangle2D.class, "getBounds");
        bounds.setTitle(ProcessesProperties.getString("String_Bounds"));
        this.members.add(bounds);
        InlineParameterMember inner = new MethodInlineParameterMember(
                "inner", Point2D.class, "getInnerPoint");
        inner.setTitle(ProcessesProperties.getString("String_InnerPoint"));
        this.members.add(inner);
        InlineParameterMember type = new MethodInlineParameterMember("type",
                GeometryType.class, "getType");
        type.setTitle(ProcessesProperties
                .getString("String_GeometryType"));
        this.members.add(type);
    }
}
