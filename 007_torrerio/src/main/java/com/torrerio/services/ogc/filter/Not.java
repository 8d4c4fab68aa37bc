/*
 * Logical negation node that keeps its operands in the inherited sub-expression array.
 * FilterParser writes each nonempty operand in parentheses after " not ". The list constructor
 * accepts one or more operands. getOperands returns all of them, while getOperand returns only the
 * first.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class Not extends Filter implements BinaryLogicOpFilter {
    private static final long serialVersionUID = -205493859873362648L;
    private static final String filterNameNot = "Not";
    private static ResourceManager resource = new ResourceManager("com.torrerio.services.protocols.protocolsWfs");

    public Not(Filter exp1) throws IllegalArgumentException {
        super(filterNameNot, 1);

        // The single-operand constructor rejects null with IllegalArgumentException, while the
        // list constructor throws OGCException.
        if (exp1 == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "operand"));
        }

        super.subExpression[0] = exp1;
    }

    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitNot(this);
    }


    public Not(List<Filter> operands) throws OGCException {
        this();

        if (operands == null) {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "operands"));
        }

        // An empty list is rejected, and the message is filled with the minimum count of 1.
        if (operands.size() < 1) {
            String msg = resource.getMessage("Filter.operands.number.less", "1");
            throw new OGCException(msg);
        }

        // Replaces the one-slot array from this() with one sized to the list, so three operands
        // give a length of 3.
        super.subExpression = new Filter[operands.size()];

        for (int i = 0; i < operands.size(); i++) {
            setSubExpression(i, operands.get(i));
        }
    }

    public Not() {
        super(filterNameNot, 1);
    }

    public FilterType getFilterType() {
        return FilterType.Not;
    }

    /**
     * Builds a new list on each call, so changes to the list do not change this node's array.
     */
    public List<Filter> getOperands() {
        List<Filter> result = new ArrayList<Filter>();

        for (int i = 0; i < super.getSubExpressionCount(); i++) {
            result.add(getSubExpression(i));
        }
        return result;
    }

    /**
     * Rebuilds the node from its current operands. If the list constructor throws, the base class
     * copy is returned instead.
     */
    public Filter copy() {
        try {
            Not filter = new Not(getOperands());
            filter.name = filterNameNot;
            return filter;
        } catch (OGCException e) {
            return super.copy();
        }
    }

    public Filter getOperand() {
        return super.getSubExpression(0);
    }
}
