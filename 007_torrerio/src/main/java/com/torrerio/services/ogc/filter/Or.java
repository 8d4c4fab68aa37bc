/*
 * Logical disjunction node. FilterParser joins the fragments of its nonempty operands with " or ",
 * each in parentheses. The two-argument constructor stores both operands unchecked, while the list
 * constructor rejects null or fewer than two operands and sizes the array to the list.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class Or extends Filter implements BinaryLogicOpFilter {
    private static final long serialVersionUID = -5741501789396105282L;
    private static final String filterNameOr = "Or";
    private static ResourceManager resource = new ResourceManager("com.torrerio.services.protocols.protocolsWfs");

    public Or() {
        super(filterNameOr, 2);
    }

    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitOr(this);
    }


    public Or(Filter exp1, Filter exp2) {
        this();
        super.subExpression[0] = exp1;
        super.subExpression[1] = exp2;
    }

    public Or(List<Filter> operands) throws OGCException {
        this();

        if (operands == null) {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "operands"));
        }

        // A single operand fails here, and the message is filled with the minimum of 2.
        if (operands.size() < 2) {
            String msg = resource.getMessage("Filter.operands.number.less", "2");
            throw new OGCException(msg);
        }

        // Replaces the two-slot array made by this(), so four operands give an array of length 4.
        super.subExpression = new Filter[operands.size()];

        for (int i = 0; i < operands.size(); i++) {
            setSubExpression(i, operands.get(i));
        }
    }

    public List<Filter> getOperands() {
        List<Filter> result = new ArrayList<Filter>();

        for (int i = 0; i < super.getSubExpressionCount(); i++) {
            result.add(getSubExpression(i));
        }
        return result;
    }

    /**
     * Copies through the list constructor; a node it would reject, for example one with fewer than
     * two operands, falls back to the base class copy.
     */
    public Filter copy() {
        try {
            Or filter = new Or(getOperands());
            filter.name = filterNameOr;
            return filter;
        } catch (OGCException e) {
            return super.copy();
        }
    }

    public FilterType getFilterType() {
        return FilterType.Or;
    }
}
