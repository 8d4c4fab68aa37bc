package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * 该类表示 XML 规范中定义的 API 函数： PropertyIsGreaterThan,括号内的2个参数分别表示：要测试的属性名称和属性值。
 * PropertyIsGreaterThan 是一个特定实现的 AbstractBinaryExpression 类，可以与其它类似的类进行逻辑组合，进行过滤操作。
 *
 */

public class PropertyIsGreaterThan extends AbstractBinaryExpression {

	private static final long serialVersionUID = -5881619930673676998L;

	/**
	 * 构造一个 PropertyIsGreaterThan 实例
	 * 
	 * @param parameters
	 *            类型为 String[2],取到属性名和属性值。
	 */
	public PropertyIsGreaterThan(String[] parameters) {
		super("PropertyIsGreaterThan", 2);
		// Element 0 is the property name and element 1 the compared value, so {"a", "5"} tests
		// property a against 5. An array with fewer than two elements throws
		// ArrayIndexOutOfBoundsException.
		subExpression[0] = new PropertyName(parameters[0]);
		subExpression[1] = new Literal(parameters[1]);
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitPropertyIsGreaterThan(this);
    }

	/**
	 * 构造一个 PropertyIsGreaterThan 实例
	 * 
	 * @param expression0
	 *            类型对应的是当属性名，PropertyName。
	 * @param expression1
	 *            对应的是值，类型为 Literal。
	 */
	public PropertyIsGreaterThan(Filter expression0, Filter expression1) {
		super(expression0, expression1, "PropertyIsGreaterThan");
	}

	/** 构造一个 PropertyIsGreaterThan 实例。 */
	public PropertyIsGreaterThan() {
		// Creates the two slots unfilled.
		super("PropertyIsGreaterThan", 2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyIsGreaterThan;
	}

}
