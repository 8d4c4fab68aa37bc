package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * 该类类表示 XML 规范中定义的 API 函数： PropertyIsLessThan,括号内的2个参数分别表示：要测试的属性名称和属性值。
 * PropertyIsLessThan 是一个特定实现的 AbstractBinaryExpression 类，可以与其它类似的类进行逻辑组合，进行过滤操作。
 *
 */

public class PropertyIsLessThan extends AbstractBinaryExpression {

	private static final long serialVersionUID = -4035458011013900045L;

	/**
	 * 构造一个 PropertyIsLessThan 实例。
	 * 
	 * @param parameters
	 *            类型为 String[2]。
	 */
	public PropertyIsLessThan(String[] parameters) {
		super("PropertyIsLessThan", 2);
		// The order is fixed: property name first, then the value. Swapping the two strings makes
		// the name a literal and the value a property.
		subExpression[0] = new PropertyName(parameters[0]);
		subExpression[1] = new Literal(parameters[1]);
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitPropertyIsLessThan(this);
    }   

	/**
	 * 构造一个 PropertyIsLessThan 实例。
	 * 
	 * @param expression0
	 *            类型为 PropertyName。
	 * @param expression1
	 *            类型为 Literal。
	 */
	public PropertyIsLessThan(Filter expression0, Filter expression1) {
		super(expression0, expression1, "PropertyIsLessThan");
	}

	/** 构造一个 PropertyIsLessThan 实例。 */
	public PropertyIsLessThan() {
		// Builds an empty two-slot filter for callers that set the operands afterwards.
		super("PropertyIsLessThan", 2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyIsLessThan;
	}

}
