/*
 * Stores the two operands of a binary arithmetic expression in slots 0 and 1 of the subExpression
 * array inherited from Filter, which Add and Div extend. Constructors that take operands reject
 * null, while the name-and-count constructor leaves the slots empty to be filled later.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

/**
 * 二元表达式抽象类
 */
public class AbstractBinaryExpression extends Filter {
	/**
	 * 用于对象输出输入流的唯一标识ID
	 */
	private static final long serialVersionUID = -2350045243024325271L;

    /**
     * Throws IllegalArgumentException naming the first null operand, and expression1 is checked
     * first.
     */
    protected AbstractBinaryExpression(Filter expression1, Filter expression2, String name) {
        super(name, 2);
        if (expression1 == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "expression1"));
        }
        if (expression2 == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "expression2"));
        }
        subExpression[0] = expression1;
        subExpression[1] = expression2;
    }

    public AbstractBinaryExpression(String name, int subCount) {
        super(name, subCount);
    }

    /**
     * Reads the array directly, so unlike getSubExpression there is no range check.
     */
    public Filter getExpression1() {
        return subExpression[0];
    }

    public Filter getExpression2() {
        return subExpression[1];
    }

    @Override
	public FilterType getFilterType(){
        return null;
		
	}

    @Override
	public void accept(AbstractFilterVisitor visitor) throws OGCException{
		
	}
}
