/*
 * Leaf value node carrying a numeric distance and its unit text, with no sub-expressions;
 * DWithin.convertDistance rewrites distance in place.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * 该类用来对距离进行描述
 * */
public class Distance extends Filter {

    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = 2384270962170680127L;

    /**
     * Public and mutable; getValue reads this same field.
     */
    public double distance;

    /**
     * 当前的单位，例如"Kilometer"
     */
    public String unitURL;

    /**
     * Leaves name and subExpression null, so getSubExpressionCount returns 0.
     */
    public Distance() {
    }

    /**
     * 构造函数，构造一个距离对象
     * 
     * @param distance
     *            待增加的距离
     */
    public Distance(double distance, String unit) {
        super("Distance", 0);
        this.distance = distance;
        this.unitURL = unit;
    }

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitDistance(this);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Distance;
    }

    /**
     * Overridden because Filter.copy returns null for a node with no sub-expressions.
     */
    @Override
    public Filter copy() {
        return new Distance(this.distance, this.unitURL);
    }

    public double getValue() {
        return this.distance;
    }
}
