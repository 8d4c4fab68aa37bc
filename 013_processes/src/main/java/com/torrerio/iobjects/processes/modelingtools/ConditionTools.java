/*
 * Provides the equals process of the condition namespace, which compares two arbitrary inputs and
 * returns whether they match.
 */
package com.torrerio.iobjects.processes.modelingtools;

import cn.hutool.core.util.NumberUtil;

import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.util.Objects;

/**
 * 任务条件
 */
public class ConditionTools {

	/**
	 * 条件判断
	 */
	@NamespaceDef(namespace = "com.torrerio.modelingtools.condition", title = "Title_Condition", description = "Title_Condition")
	@ProcessDef(name = "equals", caption = "con_equals_cap", description = "con_equals_des")
	@OutputDef(name = "isEquals", caption = "con_isEquals_cap", description = "con_isEquals_cap")
	static boolean equalValues(
			@InputDef(name = "firstComparisons", caption = "con_equals_firstComparisons_cap", description = "con_equals_firstComparisons_des") Object firstComparisons,
			@InputDef(name = "secondComparisons", caption = "con_equals_secondComparisons_cap", description = "con_equals_secondComparisons_des") Object secondComparisons) {


		// When both inputs are Numbers, they are compared as BigDecimal values through hutool, so
		// different boxed types with the same value match, e.g. Integer 1 and Double 1.0;
		// Objects.equals alone would return false for that pair.
		if (firstComparisons instanceof Number && secondComparisons instanceof Number) {
			return NumberUtil.equals(NumberUtil.toBigDecimal((Number) firstComparisons),
					NumberUtil.toBigDecimal((Number) secondComparisons));
		}
		// Otherwise plain equality applies: two nulls are equal, a null and a non-null are not,
		// and a number never equals a non-number such as the string 1.
		return Objects.equals(firstComparisons, secondComparisons);
	}
}
