/*
 * Defines the members of a Date value: epoch timestamp, year, month, day, hour, minute, second and
 * millisecond, in that order in the member list. Some members are backed by named methods; others
 * use a value function that returns 0 for any input that is not a Date. Titles are looked up by
 * key through CoreProperties.
 */
package com.torrerio.sps.core.inline;

import cn.hutool.core.date.DateUtil;

import com.torrerio.sps.core.CoreProperties;

import java.util.Date;

public class DateInlineParameterDef extends AbstractInlineParameterDef<Date> {
	@Override
	protected void initMembers() {
		members.add(timestampMember());
		members.add(yearMember());
		members.add(monthMember());
		members.add(dayMember());
		members.add(hourMember());
		members.add(minuteMember());
		members.add(secondMember());
		members.add(millisecondMember());
	}

	@Override
	public Class<Date> getType() {
		return Date.class;
	}

	private InlineParameterMember<Long> timestampMember() {
		// Backed by the method name getTime, which on a Date gives epoch milliseconds as a long,
		// hence Long.class.
		InlineParameterMember<Long> member = (InlineParameterMember<Long>) new MethodInlineParameterMember("timestamp", Long.class, "getTime");
		member.setTitle(CoreProperties.getString("String_Timestamp"));
		return member;
	}


	private InlineParameterMember<Integer> yearMember() {
		// The DateUtil methods named here and for day, minute, second and millisecond take a Date
		// and return an int, so the result class is Integer.
		InlineParameterMember<Integer> member = (InlineParameterMember<Integer>) new StaticMethodInlineParameterMember("year", Integer.class, null, DateUtil.class, "year");
		member.setTitle(CoreProperties.getString("String_Year"));
		return member;
	}

	private InlineParameterMember<Integer> monthMember() {
		InlineParameterMember<Integer> member = new InlineParameterMemberImpl<>("month");
		// Builds the Integer definition through the factory directly, which is what createDef does
		// as well.
		member.setInlineParameterDef(InlineParameterFactory.instance().create(Integer.class));
		member.setTitle(CoreProperties.getString("String_Month"));
		member.setValueSupport(value -> {
			if (value instanceof Date) {
				// DateUtil.month counts January as 0, so 1 is added to give 1 to 12; a March date
				// gives 2 + 1 = 3.
				return DateUtil.month((Date) value) + 1;
			}
			// Non-Date input yields 0, a value no real month produces here.
			return 0;
		});
		return member;
	}

	private InlineParameterMember<Integer> dayMember() {
		InlineParameterMember<Integer> member = (InlineParameterMember<Integer>) new StaticMethodInlineParameterMember("day", Integer.class, null, DateUtil.class, "dayOfMonth");
		member.setTitle(CoreProperties.getString("String_Day1"));
		return member;
	}

	private InlineParameterMember<Integer> hourMember() {
		InlineParameterMember<Integer> member = new InlineParameterMemberImpl<>("hour");
		member.setInlineParameterDef(createDef(Integer.class));
		member.setTitle(CoreProperties.getString("String_Hour"));
		member.setValueSupport(value -> {
			if (value instanceof Date) {
				// true selects the 24-hour clock, so 3 PM gives 15 rather than 3.
				return DateUtil.hour((Date) value, true);
			}
			return 0;
		});
		return member;
	}

	private InlineParameterMember<Integer> minuteMember() {
		InlineParameterMember<Integer> member = (InlineParameterMember<Integer>) new StaticMethodInlineParameterMember("minute", Integer.class, null, DateUtil.class, "minute");
		member.setTitle(CoreProperties.getString("String_Minute"));
		return member;
	}

	private InlineParameterMember<Integer> secondMember() {
		InlineParameterMember<Integer> member = (InlineParameterMember<Integer>) new StaticMethodInlineParameterMember("second", Integer.class, null, DateUtil.class, "second");
		member.setTitle(CoreProperties.getString("String_Second"));
		return member;
	}

	private InlineParameterMember<Integer> millisecondMember() {
		InlineParameterMember<Integer> member = (InlineParameterMember<Integer>) new StaticMethodInlineParameterMember("millisecond", Integer.class, null, DateUtil.class, "millisecond");
		member.setTitle(CoreProperties.getString("String_MilliSecond"));
		return member;
	}
}
