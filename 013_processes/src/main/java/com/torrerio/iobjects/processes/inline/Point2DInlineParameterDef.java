/*
 * Describes the X and Y members a Point2D exposes as an inline parameter, both Doubles read
 * through getX and getY.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Point2D;
import com.torrerio.sps.core.inline.AbstractInlineParameterDef;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

/**
 * 点
 */
public class Point2DInlineParameterDef extends AbstractInlineParameterDef<Point2D>
{

	/**
	 * Extends the base definition directly and calls no super method, so X and Y are the only
	 * members added here.
	 */
	@Override protected void initMembers() {
		InlineParameterMember xMember = new MethodInlineParameterMember("X", Double.class, "getX");
		xMember.setTitle("X");
		members.add(xMember);
		InlineParameterMember yMember = new MethodInlineParameterMember("Y", Double.class, "getY");
		yMember.setTitle("Y");
		members.add(yMember);
	}

	@Override public Class<Point2D> getType() {
		return Point2D.class;
	}

}
