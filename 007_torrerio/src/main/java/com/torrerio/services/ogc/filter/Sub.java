/*
 * Represents subtraction of two operands of any Filter type as a binary expression that visitors
 * handle through visitSub.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * 该类类表示 XML 规范中定义的 API 函数： Sub，括号内的2个参数分别表示两个运算数，均为 Filter 类型。 Sub
 * 是一个特定实现的 AbstractBinaryExpression 类，可以与其它类似的类进行组合，进行过滤操作。
 *
 */

public class Sub extends AbstractBinaryExpression{

	private static final long serialVersionUID = -9135689748067500583L;

	/**
	 * Declares two operand slots without filling them.
	 */
	public Sub() {
		super("Sub", 2);
	}

	public Sub(Filter operand0, Filter operand1) {
		super(operand0,operand1, "Sub");
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitSub(this);
    }


	@Override
	public FilterType getFilterType() {
		return FilterType.Sub;
	}

}
