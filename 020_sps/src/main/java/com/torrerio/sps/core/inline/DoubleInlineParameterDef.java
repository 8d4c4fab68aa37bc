/*
 * Defines rounding members for Double values using Math methods looked up by name, plus the hex
 * member inherited from NumberInlineParameterDef.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.CoreProperties;

public class DoubleInlineParameterDef extends NumberInlineParameterDef<Double> {
	@Override
	protected void initMembers() {
		// The order of these adds is the order getMembers reports.
		members.add(roundMember());
		members.add(ceilMember());
		members.add(floorMember());
		members.add(createHexMember());
	}

	private InlineParameterMember<Long> roundMember() {
		// Math.round(double) returns long, so the result class is Long; Math.ceil and Math.floor
		// return double, hence Double for those two.
		InlineParameterMember<Long> member = (InlineParameterMember<Long>) new StaticMethodInlineParameterMember("round", Long.class, null, Math.class, "round");
		member.setTitle(CoreProperties.getString("String_Round"));
		return member;
	}

	private InlineParameterMember<Double> ceilMember() {
		InlineParameterMember<Double> member = (InlineParameterMember<Double>) new StaticMethodInlineParameterMember("ceil", Double.class, null, Math.class, "ceil");
		member.setTitle(CoreProperties.getString("String_Ceil"));
		return member;
	}

	private InlineParameterMember<Double> floorMember() {
		InlineParameterMember<Double> member = (InlineParameterMember<Double>) new StaticMethodInlineParameterMember("floor", Double.class, null, Math.class, "floor");
		member.setTitle(CoreProperties.getString("String_Floor"));
		return member;
	}

	@Override
	public Class<Double> getType() {
		return Double.class;
	}
}
