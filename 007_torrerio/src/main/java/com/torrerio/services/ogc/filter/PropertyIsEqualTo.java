package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * 该类类表示 XML 规范中定义的 API 函数： PropertyIsEqualTo,括号内的2个参数分别表示：要测试的属性名称和属性值。
 * PropertyIsEqualTo 是一个特定实现的 AbstractBinaryExpression 类，可以与其它类似的类进行逻辑组合，进行过滤操作。
 *
 */

public class PropertyIsEqualTo extends AbstractBinaryExpression {

	private static final long serialVersionUID = -9187597831125939883L;

	/** 构造一个 PropertyIsEqualTo 实例。 */
	public PropertyIsEqualTo() {
		super("PropertyIsEqualTo", 2);
	}

	public void accept(AbstractFilterVisitor visitor) throws OGCException {
		// Calls the visit method for this exact type, so each comparison class needs its own
		// method on the visitor.
		visitor.visitPropertyIsEqualTo(this);
	}

	/**
	 * 构造一个 PropertyIsEqualTo 实例。
	 * 
	 * @param parameters
	 *            PropertyIsEqualTo属性的名称和值的参数表。
	 */
	public PropertyIsEqualTo(String[] parameters) {
		this();
		// parameters needs at least two elements: index 0 becomes the property name and index 1
		// the literal value. Later elements are ignored, and a shorter array throws
		// ArrayIndexOutOfBoundsException.
		subExpression[0] = new PropertyName(parameters[0]);
		subExpression[1] = new Literal(parameters[1]);
	}

	/**
	 * 构造一个 PropertyIsEqualTo 实例
	 * 
	 * @param expression0
	 *            类型为 PropertyName。
	 * @param expression1
	 *            类型为 Literal。
	 */
	public PropertyIsEqualTo(PropertyName expression0, Literal expression1) {
		this();
		subExpression[0] = expression0;
		subExpression[1] = expression1;
	}

	public PropertyIsEqualTo(Filter exp0, Filter exp1) {
		super(exp0, exp1, "PropertyIsEqualTo");
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyIsEqualTo;
	}

}
