/*
 * Describes the members a Rectangle2D exposes as an inline parameter: width, height, center and
 * the four edge coordinates. Each member pairs a name with a value type and the getter that
 * supplies it, and takes its title from a ProcessesProperties key. Members are added in a fixed
 * order, which is the order they hold in the inherited members list.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.AbstractInlineParameterDef;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

/**
 * 矩形
 */
public class Rectangle2DInlineParameterDef extends AbstractInlineParameterDef<Rectangle2D> {

    @Override protected void initMembers() {
        InlineParameterMember widthMember = new MethodInlineParameterMember("width", Double.class, "getWidth");
        widthMember.setTitle(ProcessesProperties.getString("String_Width"));
        members.add(widthMember);
        InlineParameterMember heightMember = new MethodInlineParameterMember("height", Double.class, "getHeight");
        heightMember.setTitle(ProcessesProperties.getString("String_Height"));
        members.add(heightMember);
        // center is typed Point2D rather than Double; it is the only member here whose value is a
        // point, the type that Point2DInlineParameterDef describes.
        InlineParameterMember centerMember = new MethodInlineParameterMember("center", Point2D.class, "getCenter");
        centerMember.setTitle(ProcessesProperties.getString("String_CenterPoint"));
        members.add(centerMember);
        InlineParameterMember leftMember = new MethodInlineParameterMember("left", Double.class, "getLeft");
        // The four edge titles use the keys Left, Right, Bottom and Top, without the String_
        // prefix that the other titles here use.
        leftMember.setTitle(ProcessesProperties.getString("Left"));
        members.add(leftMember);
        InlineParameterMember rightMember = new MethodInlineParameterMember("right", Double.class, "getRight");
        rightMember.setTitle(ProcessesProperties.getString("Right"));
        members.add(rightMember);
        InlineParameterMember bottomMember = new MethodInlineParameterMember("bottom", Double.class, "getBottom");
        bottomMember.setTitle(ProcessesProperties.getString("Bottom"));
        members.add(bottomMember);
        InlineParameterMember topMember = new MethodInlineParameterMember("top", Double.class, "getTop");
        topMember.setTitle(ProcessesProperties.getString("Top"));
        members.add(topMember);
    }

    @Override public Class<Rectangle2D> getType() {
        return Rectangle2D.class;
    }
}
