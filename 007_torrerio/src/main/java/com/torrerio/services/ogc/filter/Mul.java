/*
 * Multiplication of two expressions. FilterParser writes its two operands' fragments joined by
 * "*", with no parentheses added.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

public class Mul extends AbstractBinaryExpression {
    private static final long serialVersionUID = 3899957752505504564L;

    public Mul() {
        super("Mul", 2);
    }

    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitMul(this);
    }

    public Mul(Filter exp1, Filter exp2) {
        super(exp1, exp2, "Mul");
    }

    public FilterType getFilterType() {
        return FilterType.Mul;
    }
}
