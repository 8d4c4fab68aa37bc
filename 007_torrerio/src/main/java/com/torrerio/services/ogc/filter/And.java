/*
 * Logical AND node holding two or more operand filters in its subExpression array and dispatching
 * to visitAnd. The list constructor validates the operands and resizes the array, and copy
 * rebuilds the node through that constructor.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示逻辑与 And 过滤条件
 * */
public class And extends Filter implements BinaryLogicOpFilter {
    private static final long serialVersionUID = 2398614207048377688L;

    public And() {
        super("And", 2);
    }

    /**
     * Stores both operands directly, without the null check that setSubExpression applies.
     */
    public And(Filter expression1, Filter expression2) {
    	this();
    	this.subExpression[0] = expression1;
    	this.subExpression[1] = expression2;
    }

    /**
     * Example: a list of three filters replaces the two-slot array from this() with a three-slot
     * one, then fills it through setSubExpression, which throws IllegalArgumentException on a null
     * element.
     */
    public And(List<Filter> operands) throws OGCException {
        this();
        if (operands == null) {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "operands"));
        }
        if (operands.size() < 2) {
            throw new OGCException(resource.getMessage("Filter.operands.number.less", "2"));
        }
        subExpression = new Filter[operands.size()];
        for (int i = 0; i < operands.size(); i++) {
            setSubExpression(i, operands.get(i));
        }
    }

    /**
     * Returns a fresh list on each call; adding to it does not change this filter, though its
     * elements are the same Filter objects.
     */
    public List<Filter> getOperands() {
        List<Filter> list = new ArrayList<Filter>();
        for (int i = 0; i < this.getSubExpressionCount(); i++) {
            list.add(getSubExpression(i));
        }
        return list;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.And;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitAnd(this);
    }

    /**
     * The new And holds the same operand objects, not copies of them.
     */
    @Override
    public Filter copy() {
        try {
            And newOne = new And(getOperands());
            newOne.name = filterNameAnd;
            return newOne;
        } catch (OGCException e) {
            return super.copy();
        }
    }

    private static final String filterNameAnd = "And";
    private static ResourceManager resource = new ResourceManager("com.torrerio.services.protocols.protocolsWfs");
}
