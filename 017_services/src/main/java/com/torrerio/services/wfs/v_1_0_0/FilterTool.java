/*
 * Rewrites a filter tree recursively. And/Or nodes are rebuilt with transformed children, and a
 * double Not is removed. A Not over And/Or becomes the opposite operator over negated children.
 * Any other node, including a Not over a plain condition, is returned unchanged.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.ogc.filter.And;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterType;
import com.torrerio.services.ogc.filter.Not;
import com.torrerio.services.ogc.filter.Or;

/**
 * 过滤器整理：把 Not 按德摩根律推到 And/Or 之下，使顶层只由 And/Or 组合可单独执行的过滤条件。
 */
public final class FilterTool {

    private FilterTool() {
    }

    public static Filter getAndOrFilter(Filter filter) throws InstantiationException, IllegalAccessException {
        if (filter == null) {
            return null;
        }
        FilterType type = filter.getFilterType();
        if (FilterType.And.equals(type) || FilterType.Or.equals(type)) {
            // A new node of the same class is made through its no-argument constructor, and the
            // rewritten children go into it; leaf filters are shared with the input tree.
            Filter result = filter.getClass().newInstance();
            for (int i = 0; i < filter.getSubExpressionCount(); i++) {
                result.setSubExpression(i, getAndOrFilter(filter.getSubExpression(i)));
            }
            return result;
        }
        if (FilterType.Not.equals(type)) {
            Filter operand = filter.getSubExpression(0);
            FilterType operandType = operand.getFilterType();
            if (FilterType.Not.equals(operandType)) {
                return getAndOrFilter(operand.getSubExpression(0));
            }
            if (FilterType.And.equals(operandType) || FilterType.Or.equals(operandType)) {
                // Example: Not(And(a, b)) becomes Or(Not a, Not b), and each new Not is rewritten
                // again, so Not(And(Not a, b)) yields Or(a, Not b).
                Filter result = FilterType.And.equals(operandType) ? Or.class.newInstance() : And.class.newInstance();
                for (int i = 0; i < operand.getSubExpressionCount(); i++) {
                    result.setSubExpression(i, getAndOrFilter(new Not(operand.getSubExpression(i))));
                }
                return result;
            }
        }
        return filter;
    }
}
