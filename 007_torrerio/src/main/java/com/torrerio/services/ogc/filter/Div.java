/*
 * Arithmetic division node with its two operands in the slots of AbstractBinaryExpression; accept
 * calls visitDiv.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

public class Div extends AbstractBinaryExpression {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = -1947865433279521869L;

    /**
     * No-arg form with both operands null, as Filter.copy requires.
     */
    public Div() {
        super("Div", 2);
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitDiv(this);
    }

    public Div(Filter firstFilter, Filter secondFilter) {
        super(firstFilter, secondFilter, "Div");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Div;
    }
}
