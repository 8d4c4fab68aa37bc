/*
 * Long variant of the number property; its bounds come from the inherited min and max strings.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.util.NumberUtil;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 长整数属性参数定义
 *
 */
public class LongProperty extends NumberProperty {
	@Override
	public Long getMinValue() {
		// An empty bound means no limit: min "" gives Long.MIN_VALUE, while "10" gives 10.
		return StringUtils.isNullOrEmpty(min) ? Long.MIN_VALUE : NumberUtil.parseLong(min);
	}

	@Override
	public Long getMaxValue() {
		return StringUtils.isNullOrEmpty(max) ? Long.MAX_VALUE : NumberUtil.parseLong(max);
	}


	@Override
	public int compare(Object value1, Object value2) {
		// Any pair that is not two Longs, such as an Integer and a Long, yields -1.
		if (value1 instanceof Long && value2 instanceof Long) {
			return Long.compare((long) value1, (long) value2);
		}
		return -1;
	}

	@Override
	public List<String> getSupportClass() {
		// Adds Short and Integer to the inherited class names and returns a new list holding them.
		classes.add(Short.class.getSimpleName());
		classes.add(Integer.class.getSimpleName());
		return new ArrayList<>(classes);
	}
}
