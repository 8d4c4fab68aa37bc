/*
 * Defines rounding members and the inherited hex member for Float values. round is a Math method
 * looked up by name, while ceil and floor use value functions that keep the result a float.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.CoreProperties;

public class FloatInlineParameterDef extends NumberInlineParameterDef<Float> {
	@Override
	protected void initMembers() {
		members.add(roundMember());
		members.add(ceilMember());
		members.add(floorMember());
		members.add(createHexMember());
	}

	private InlineParameterMember<Integer> roundMember() {
		// Math.round(float) returns int, so the result class is Integer, unlike the Long used for
		// doubles.
		InlineParameterMember<Integer> member = (InlineParameterMember<Integer>) new StaticMethodInlineParameterMember("round", Integer.class, null, Math.class, "round");
		member.setTitle(CoreProperties.getString("String_Round"));
		return member;
	}

	private InlineParameterMember<Float> ceilMember() {
		InlineParameterMember<Float> member = new InlineParameterMemberImpl<>("ceil");
		member.setInlineParameterDef(createDef(Float.class));
		member.setTitle(CoreProperties.getString("String_Ceil"));
		member.setValueSupport(value -> {
			if (value instanceof Float) {
				// Math.ceil works on double, so the float is widened and the result narrowed back,
				// e.g. 2.3f gives 3.0f; non-Float input gives 0.0f, and floor below does the same.
				return (float) Math.ceil(((Float) value).doubleValue());
			}
			return 0.0f;
		});
		return member;
	}

	private InlineParameterMember<Float> floorMember() {
		InlineParameterMember<Float> member = new InlineParameterMemberImpl<>("floor");
		member.setInlineParameterDef(createDef(Float.class));
		member.setTitle(CoreProperties.getString("String_Floor"));
		member.setValueSupport(value -> {
			if (value instanceof Float) {
				return (float) Math.floor(((Float) value).doubleValue());
			}
			return 0.0f;
		});
		return member;
	}

	@Override
	public Class<Float> getType() {
		return Float.class;
	}
}
