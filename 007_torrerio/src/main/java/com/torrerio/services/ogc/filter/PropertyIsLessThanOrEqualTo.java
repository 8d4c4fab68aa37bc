package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * 该类类表示 XML 规范中定义的 API 函数： PropertyIsLessThanOrEqualTo,括号内的2个参数分别表示：要测试的属性名称和属性值。
 * PropertyIsLessThanOrEqualTo 是一个特定实现的 AbstractBinaryExpression 类，可以与其它类似的类进行逻辑组合，进行过滤操作。
 *
 */

public class PropertyIsLessThanOrEqualTo extends AbstractBinaryExpression {

	private static final long serialVersionUID = -7378564187317221069L;

	/**
	 * 构造一个 PropertyIsLessThanOrEqualTo 实例。
	 * 
	 * @param parameters
	 *            类型为 String[2],取到属性名和属性值。
	 */
	public PropertyIsLessThanOrEqualTo(String[] parameters) {
		super("PropertyIsLessThanOrEqualTo", 2);
		// Requires at least two strings: index 0 becomes the PropertyName and index 1 the Literal.
		// A shorter array throws ArrayIndexOutOfBoundsException before any slot is written.
		subExpression[0] = new PropertyName(parameters[0]);
		subExpression[1] = new Literal(parameters[1]);
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitPropertyIsLessThanOrEqualTo(this);
    }  

	/**
	 * 构造一个 PropertyIsLessThanOrEqualTo 实例。
	 * 
	 * @param expression0
	 *            类型对应的是当属性名，PropertyName。
	 * @param expression1
	 *            对应的是值，类型为 Literal。
	 */
	public PropertyIsLessThanOrEqualTo(Filter expression0, Filter expression1) {
		super(expression0, expression1,
				"PropertyIsLessThanOrEqualTo");
	}

	/** 构造一个 PropertyIsLessThanOrEqualTo 实例。 */
	public PropertyIsLessThanOrEqualTo() {
		// Leaves both operand slots empty. getFilterType still reports
		// PropertyIsLessThanOrEqualTo.
		super("PropertyIsLessThanOrEqualTo", 2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyIsLessThanOrEqualTo;
	}

}
