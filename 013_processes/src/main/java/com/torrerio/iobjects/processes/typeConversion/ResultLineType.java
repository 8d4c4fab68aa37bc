/*
 * Three constants whose value and internal conversion value are equal: 0, 1 and 2. The protected
 * constructor lets only subclasses or this package create further constants.
 */
package com.torrerio.iobjects.processes.typeConversion;

import com.torrerio.data.Enum;

/**
 * 输出结果线类型
 */
public class ResultLineType extends Enum {

	/**
	 * 构造函数。
	 *
	 * @param value    枚举值的值
	 * @param ugcValue 用于转成相应的UGC对象的内部值
	 */
	protected ResultLineType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * 输出所有线对象
	 */
	public static final ResultLineType ALL_LINE = new ResultLineType(0, 0);
	/**
	 * 输出面外部线列表
	 */
	public static final ResultLineType OUTER_LINE = new ResultLineType(1, 1);

	/**
	 * 输出面内部线列表
	 */
	public static final ResultLineType INNER_LINE = new ResultLineType(2, 2);
}
