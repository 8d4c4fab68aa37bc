/*
 * Base of the filter tree, where each node keeps a name and an array of child filters whose length
 * is fixed at construction. Slot access goes through getSubExpression and setSubExpression, which
 * check the index range and, on writes, reject null. copy duplicates a tree recursively by
 * creating each node reflectively and copying every child, and accept hands the node to an
 * AbstractFilterVisitor.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

/**
 * 虚拟基类，所有的该元素下元素都从这个类继承。
 */
public abstract class Filter implements Serializable {
    /**
     * 用于对象输出输入流的唯一标识ID
     */
    private static final long serialVersionUID = 7915794168564097184L;

    /**
     * Stays null when the no-arg constructor is used, and getSubExpressionCount treats that as
     * zero children.
     */
    protected Filter[] subExpression = null;

    protected String name;

    protected Filter(String name, int expressionCount) {
        this.name = name;
        this.subExpression = new Filter[expressionCount];
    }

    /**
     * 默认构造函数
     */
    public Filter() {
    }

    /**
     * 返回该过滤器的类型。
     * 
     * @return 该过滤器的类型。
     * 
     */
    public abstract FilterType getFilterType();

    /**
     * 返回该过滤器的名称。
     * 
     * @return Filter名称，如"PropertyIsEqualTo"等。
     *         仅在一些情景下有用，需谨慎操作，强烈建议你直接使用方法调用而非字符串调用。
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * 获取该过滤器的子过滤器个数。不同的过滤器返回不同的个数值。
     * 
     * @return 子过滤器个数。
     */
    public int getSubExpressionCount() {
        return (subExpression == null) ? 0 : subExpression.length;
    }

    /**
     * 返回当前过滤器对象的完全拷贝。
     * 
     * @return 当前过滤器对象的完全拷贝。
     */
    public Filter copy() {
        // Leaf nodes end here with null, so classes without children, such as Distance and
        // FeatureID, override copy.
        if (this.getSubExpressionCount() == 0) {
            return null;
        }
        Class<?> c = this.getClass();
        Filter newOne = null;
        try {
            // Needs an accessible no-arg constructor. The new instance's array length comes from
            // that constructor, so setSubExpression below throws if it has fewer slots than this
            // node.
            newOne = (Filter) c.newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }

        for (int i = 0; i < this.getSubExpressionCount(); i++) {
            Filter expression = this.getSubExpression(i).copy();
            // A single child that cannot be copied makes the whole copy null rather than partial.
            if (expression == null) {
                return null;
            }
            newOne.setSubExpression(i, expression);
        }
        return newOne;
    }

    /**
     * 接受一个访问器的访问，进行每个节点相应的操作，是visitor模式的一种体现。
     * 
     * @param visitor
     *            访问器对象。
     * @throws OGCException
     */
    public abstract void accept(AbstractFilterVisitor visitor) throws OGCException;

  

    /**
     * 根据给定的索引值取出子过滤器，若过滤器索引超过范围则抛出异常。
     * 
     * @param index
     *            子过滤器索引值。
     * @return 若过滤器索引在范围内则取出子过滤器，否则抛出异常。
     */
    public Filter getSubExpression(int index) {
        // Example: index 2 on a two-slot node throws with arguments 2, 0 and 2 for the message.
        if (index < 0 || index >= getSubExpressionCount()) {
            throw new IllegalArgumentException(resource.getMessage("Filter.operands.number.outOfBounds", new String[] {
                    String.valueOf(index), "0", String.valueOf(getSubExpressionCount()) }));
        }
        return subExpression[index];
    }

    /**
     * 根据给定的索引和子过滤器给当前过滤器添加子节点。
     * 
     * @param index
     *            子过滤器索引。
     * @param expression
     *            子过滤器。
     */
    public void setSubExpression(int index, Filter expression) {
        // Null is checked before the index, so a null at an invalid index is reported as a null.
        if (expression == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "expression"));
        }
        if (index < 0 || index >= getSubExpressionCount()) {
            throw new IllegalArgumentException(resource.getMessage("Filter.operands.number.outOfBounds", new String[] {
                    String.valueOf(index), "0", String.valueOf(getSubExpressionCount()) }));
        }
        subExpression[index] = expression;
    }

    /**
     * Message bundle for the operand-count errors.
     */
    private static ResourceManager resource = new ResourceManager("com.torrerio.services.protocols.protocolsWfs");
}
