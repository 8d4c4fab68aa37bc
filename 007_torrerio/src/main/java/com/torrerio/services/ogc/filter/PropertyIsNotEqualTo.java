package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * 该类表示 XML 规范中定义的 API 函数：PropertyIsNotEqualTo， 括号内的2个参数分别表示：要测试的属性名称和属性值。
 * PropertyIsNotEqualTo 是一个特定实现的 AbstractBinaryExpression 类，可以与其它类似的类进行逻辑组合，进行过滤操作。
 *
 */

public class PropertyIsNotEqualTo extends AbstractBinaryExpression {

	private static final long serialVersionUID = -7915078136577371469L;

	/**
	 * 构造一个 PropertyIsNotEqualTo 实例。
	 * 
	 * @param parameters
	 *            一个 String[2],取得属性名和属性值。
	 */
	public PropertyIsNotEqualTo(String[] parameters) {
		super("PropertyIsNotEqualTo", 2);
		// Index 0 is the property name and index 1 the value it must differ from. Fewer than two
		// elements throws ArrayIndexOutOfBoundsException.
		subExpression[0] = new PropertyName(parameters[0]);
		subExpression[1] = new Literal(parameters[1]);
	}

	public void accept(AbstractFilterVisitor visitor) throws OGCException {
		// Dispatches to the visitor method for this type, so visitors handle inequality separately
		// from equality.
		visitor.visitPropertyIsNotEqualTo(this);
	}

	/**
	 * 构造一个 PropertyIsNotEqualTo 实例
	 * 
	 * @param expression0
	 *            类型对应的是当属性名，PropertyName。
	 * @param expression1
	 *            对应的是值，类型为 Literal。
	 */
	public PropertyIsNotEqualTo(Filter expression0, Filter expression1) {
		super(expression0, expression1, "PropertyIsNotEqualTo");
	}

	/** 构造一个 PropertyIsNotEqualTo 实例。 */
	public PropertyIsNotEqualTo() {
		super("PropertyIsNotEqualTo", 2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyIsNotEqualTo;
	}

}
