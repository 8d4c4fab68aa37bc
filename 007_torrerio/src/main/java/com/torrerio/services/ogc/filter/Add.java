/*
 * Arithmetic addition node whose two operands sit in the slots managed by
 * AbstractBinaryExpression; accept dispatches to visitAdd.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

public class Add extends AbstractBinaryExpression {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
	private static final long serialVersionUID = -8324957893455143634L;

    /**
     * This public no-arg form leaves both operands null and lets Filter.copy create an instance
     * reflectively.
     */
    public Add() {
        super("Add", 2);
    }
    
    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException{
    	visitor.visitAdd(this);
    }
    
    public Add(Filter firstFilter, Filter secondFilter) {
        super(firstFilter, secondFilter, "Add");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Add;
    }
}
