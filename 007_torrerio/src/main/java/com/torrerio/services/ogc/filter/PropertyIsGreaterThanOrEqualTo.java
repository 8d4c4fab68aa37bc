package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * 该类类表示 XML 规范中定义的 API 函数： PropertyIsGreaterThanOrEqualTo,括号内的2个参数分别表示：要测试的属性名称和属性值。
 * PropertyIsGreaterThanOrEqualTo 是一个特定实现的 AbstractBinaryExpression 类，可以与其它类似的类进行逻辑组合，进行过滤操作。
 *
 */

public class PropertyIsGreaterThanOrEqualTo extends AbstractBinaryExpression {

	/**
	 * Kept fixed so instances serialized earlier still deserialize after the class changes.
	 */
	private static final long serialVersionUID = -6799650664392023822L;

	/**
	 * 构造一个 PropertyIsGreaterThanOrEqualTo 实例
	 * 
	 * @param parameters
	 *            类型为 String[2],取到属性名和属性值。
	 */
	public PropertyIsGreaterThanOrEqualTo(String[] parameters) {
		super("PropertyIsGreaterThanOrEqualTo", 2);
		// Index 0 must hold the property name and index 1 the value. A null array throws
		// NullPointerException, and a one-element array throws ArrayIndexOutOfBoundsException.
		subExpression[0] = new PropertyName(parameters[0]);
		subExpression[1] = new Literal(parameters[1]);
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitPropertyIsGreaterThanOrEqualTo(this);
    }  

	/**
	 * 构造一个 PropertyIsGreaterThanOrEqualTo 实例
	 * 
	 * @param expression0
	 *            类型对应的是当属性名，PropertyName。
	 * @param expression1
	 *            对应的是值，类型为 Literal。
	 */
	public PropertyIsGreaterThanOrEqualTo(Filter expression0,
			Filter expression1) {
		super(expression0, expression1,
				"PropertyIsGreaterThanOrEqualTo");
	}

	/** 构造一个 PropertyIsGreaterThanOrEqualTo 实例。 */
	public PropertyIsGreaterThanOrEqualTo() {
		// Only sizes the two slots. Until they are filled, the visitor receives a filter with no
		// operands.
		super("PropertyIsGreaterThanOrEqualTo", 2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyIsGreaterThanOrEqualTo;
	}

}
