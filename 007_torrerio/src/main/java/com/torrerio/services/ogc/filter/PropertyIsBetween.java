package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * <pre>
 * 该类类表示 XML 规范中定义的 API 函数： PropertyIsBetween,括号内的3个参数分别表示：
 * 要测试的属性名称即对应的 PropertyName 类实例
 * 范围的下层边界对应的 Literal 类实例
 * 范围的上层边界对应的 Literal 类实例
 * </pre>
 *
 */

public class PropertyIsBetween extends Filter {

	private static final long serialVersionUID = -4340596927891182859L;

	/** 构造一个 PropertyIsBetween 实例。 */
	public PropertyIsBetween() {
		// Three slots in fixed order: 0 is the tested property, 1 the lower boundary and 2 the
		// upper boundary. The getters below read them by these indexes.
		super("PropertyIsBetween", 3);
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitPropertyIsBetween(this);
    }  

	/**
	 * 构造一个 PropertyIsBetween 实例。
	 * 
	 * @param exp1
	 *            当属性名,是 PropertyName 类型的实例对象。
	 * @param exp2
	 *            值,是 Literal 类型的实例对象。
	 * @param exp3
	 *            值,是 Literal 类型的实例对象。
	 */
	public PropertyIsBetween(Filter exp1, Filter exp2, Filter exp3) {
		// Must run first so the three-slot array exists before the writes below. Arguments are
		// stored as given, with no type or null check.
		this();
		subExpression[0] = exp1;
		subExpression[1] = exp2;
		subExpression[2] = exp3;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyIsBetween;
	}

	/**
	 * 获得要测试的属性名称。
	 * 
	 * @return 要测试的属性名称，类型为 PropertyName。
	 */
	public Filter getExpression() {
		return getSubExpression(0);
	}

	/**
	 * 获得要测试的范围的下层边界。
	 * 
	 * @return 下层边界，类型为 Literal。
	 */
	public Filter getLowerBoundary() {
		return getSubExpression(1);
	}

	/**
	 * 获得要测试的范围的上层边界。
	 * 
	 * @return 上层边界,类型为 Literal。
	 */
	public Filter getUpperBoundary() {
		return getSubExpression(2);
	}

}
